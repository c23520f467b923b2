/*
 * Routes a coroutine exception to the CoroutineExceptionHandler found in the context. It goes to
 * PlatformExceptionHandler instead when the context has no such handler, or when that handler
 * itself throws.
 */
package unnamed

object CoroutineExceptionUtils {
    fun handleCoroutineException(context: ScopedContext, exception: Throwable) {
        try {
            context[CoroutineExceptionHandler]?.let {
                it.handleException(context, exception)
                return
            }
        } catch (t: Throwable) {
            PlatformExceptionHandler.handle(context, combineExceptions(exception, t))
            return
        }
        PlatformExceptionHandler.handle(context, exception)
    }

    fun combineExceptions(originalException: Throwable, thrownException: Throwable): Throwable {
        // For a different exception, the handler's own failure becomes the cause of a new
        // RuntimeException, and the original is attached as suppressed, so both reach the platform
        // handler.
        if (originalException === thrownException) return originalException
        return RuntimeException(
            "Exception while trying to handle coroutine exception",
            thrownException
        ).apply {
            ExceptionUtils.addSuppressed(
                this,
                originalException
            )
        }
    }
}
