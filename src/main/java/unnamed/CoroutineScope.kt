package unnamed

/**
 * Something that coroutines run in: it holds their context.
 */
interface CoroutineScope {
    val coroutineContext: ScopedContext
}

/**
 * A scope whose context is also the one its continuations resume in.
 */
interface ContextHolder : CoroutineScope {
    val targetContext: ScopedContext
}

class ContextScope(context: ScopedContext) : CoroutineScope {
    override val coroutineContext: ScopedContext = context
    override fun toString(): String = "CoroutineScope(coroutineContext=$coroutineContext)"
}

/**
 * A coroutine's name, kept in its context.
 */
data class CoroutineName(val name: String) : ScopedContext.Element {
    /**
     * The companion object is the key, so context[CoroutineName] finds this element.
     */
    companion object Key : ScopedContext.Key<CoroutineName>

    override val key: ScopedContext.Key<*> get() = Key
}

object CoroutineNameUtils {
    /**
     * Null when the context holds no CoroutineName.
     */
    fun getCoroutineName(context: ScopedContext): String? = context[CoroutineName]?.name
}

/**
 * How a coroutine starts: at once on the calling thread, or lazily (not until it is started).
 */
enum class CoroutineStartMode {
    DEFAULT,
    LAZY;

    fun <R, T> start(block: TwoArgFunction<R, ResultSink<T>, Any?>, receiver: R, completion: ResultSink<T>) {
        // LAZY returns without running block, so nothing starts until something else starts the
        // coroutine.
        if (this == DEFAULT) startCoroutineUndispatched({ r: R, c: ResultSink<T> -> block.apply(r, c) }, receiver, completion)
    }
}

/**
 * The coroutine of a scoping function: when it completes, its outcome resumes uCont.
 */
open class ScopeCoroutine<in T>(context: ScopedContext, @JvmField val uCont: ResultSink<T>) :
    AbstractCoroutine<T>(context, true, true), Traceable {
    override val cause: Traceable? get() = uCont as? Traceable
    /**
     * This frame gives no stack trace element of its own.
     */
    override fun getStackTrace(): StackTraceElement? = null

    @Suppress("UNCHECKED_CAST")
    override fun afterCompletion(state: Any?) {
        // A HandledException resumes uCont with its exception; any other state is taken as the
        // success value without a type check.
        uCont.resumeWith(if (state is HandledException) Result.failure(state.exception) else Result.success(state as T))
    }
}

val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** Stack traces are not recovered from frames. */
const val RECOVER_STACK_TRACES = false

fun recoverFromStackFrame(exception: Throwable, frame: Traceable): Throwable = exception

/** States are kept unboxed. */
fun unboxState(state: Any?): Any? = state

/** Debug probes: no debugger is attached. */
fun <T> probeCoroutineCreated(completion: ResultSink<T>): ResultSink<T> = completion

fun probeCoroutineSuspended(frame: ResultSink<*>) {}
