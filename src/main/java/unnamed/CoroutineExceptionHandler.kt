package unnamed

/**
 * Context element that handles exceptions no coroutine caught.
 */
interface CoroutineExceptionHandler : ScopedContext.Element {
    /**
     * The companion object is the key, so context[CoroutineExceptionHandler] finds this element.
     */
    companion object Key : ScopedContext.Key<CoroutineExceptionHandler>

    fun handleException(context: ScopedContext, exception: Throwable)
}

/**
 * Last resort for an unhandled coroutine exception: the current thread's uncaught-exception
 * handler.
 */
object PlatformExceptionHandler {
    /**
     * context is not read; only the exception is passed on.
     */
    fun handle(context: ScopedContext, exception: Throwable) {
        val thread = Thread.currentThread()
        thread.uncaughtExceptionHandler?.uncaughtException(thread, exception)
    }
}

object ExceptionUtils {
    @JvmStatic
    fun addSuppressed(exception: Throwable, other: Throwable) = exception.addSuppressed(other)
}

/**
 * A fault of the coroutine machinery itself.
 */
class CoroutinesInternalError(message: String, cause: Throwable) : Error(message, cause)
