package unnamed

@JvmField val UNDEFINED = Symbol("UNDEFINED")
@JvmField val REUSABLE_CLAIMED = Symbol("REUSABLE_CLAIMED")
/**
 * Read once when the file's class loads; it uses ResultSink's assertion status.
 */
@JvmField val ASSERTIONS_ENABLED = ResultSink::class.java.desiredAssertionStatus()

/** Checks value only when assertions are enabled. */
inline fun assert(value: () -> Boolean) {
    // When assertions are off, the lambda isn't even evaluated.
    if (ASSERTIONS_ENABLED && !value()) throw AssertionError()
}

/** Resume modes 1 and 2 are the cancellable ones. */
val Int.isCancellable: Boolean get() = this == 1 || this == 2

/**
 * A task run by a dispatcher; its taskContext is told when it has run.
 */
abstract class SchedulerTask : Runnable {
    @JvmField var taskContext: TaskContext = TaskContext()
}

open class TaskContext {
    open fun afterTask() {}
}

/**
 * A continuation that can be reused by a later suspension.
 */
interface ReusableTarget<in T> : ResultSink<T> {
    fun detachChild()
}

/**
 * The state of a continuation resumed with a value and a handler to run if it is cancelled.
 */
class CancelHandlerState(@JvmField val handler: (Throwable?) -> Unit)

/**
 * An element that sets the thread's state while a coroutine of its context runs.
 */
interface ThreadStateElement<S> : ScopedContext.Element {
    fun updateThreadName(context: ScopedContext): S
    fun restoreThreadName(context: ScopedContext, oldState: S)
}

/** How many thread-state elements the context holds. */
fun ScopedContext.countOrElementOf(): Any = fold(0) { n, e -> if (e is ThreadStateElement<*>) n + 1 else n }

/**
 * Runs block with the thread state of the context's elements set, restoring it afterwards.
 */
@Suppress("UNCHECKED_CAST")
inline fun <T> withCoroutineContext(context: ScopedContext, countOrElement: Any?, block: () -> T): T {
    // Only an Int 0 takes the shortcut; any other value, null included, goes through the fold.
    if (countOrElement == 0) return block()
    val elements = context.fold(ArrayList<ThreadStateElement<Any?>>()) { list, e ->
        if (e is ThreadStateElement<*>) list.add(e as ThreadStateElement<Any?>)
        list
    }
    val states = elements.map { it.updateThreadName(context) }
    try {
        return block()
    } finally {
        // Restores in reverse order of updating so states unwind like a stack, and does so even
        // when block throws.
        for (i in elements.indices.reversed()) elements[i].restoreThreadName(context, states[i])
    }
}

inline fun <T> withContinuationContext(continuation: ResultSink<*>, countOrElement: Any?, block: () -> T): T =
    withCoroutineContext(continuation.context, countOrElement, block)

/** Stack traces are not recovered: the exception is returned as it is. */
fun <E : Throwable> recoverStackTrace(exception: E, continuation: ResultSink<*>): E = exception

/** A success state is the value itself, a failure a HandledException. */
fun <T> takeSuccessfulOrFailed(result: Result<T>): Any? = result.getOrElse { HandledException(it) }

fun ResultSink<*>.toDebugString(): String =
    if (this is DispatchedContinuation<*>) toString() else "${this::class.java.name}@${Integer.toHexString(System.identityHashCode(this))}"

/**
 * A thread's queue of tasks resumed unconfined: a task resumed while one runs on this thread is
 * queued and run after it, so the stack does not grow.
 */
internal class EventLoop {
    private var useCount = 0L
    private val queue = ArrayQueue<DispatchedTask<*>>()

    /**
     * Active while any use is open, so increment and decrement calls must pair.
     */
    val isUnconfinedLoopActive: Boolean get() = useCount > 0

    fun incrementUseCount(unconfined: Boolean = false) {
        useCount++
    }

    fun decrementUseCount(unconfined: Boolean = false) {
        useCount--
    }

    fun dispatchUnconfined(task: DispatchedTask<*>) = queue.addLast(task)

    /** Runs the next queued task; false when there was none. */
    fun processUnconfinedEvent(): Boolean {
        // Tasks run first in, first out; a null from the queue means it is empty.
        val task = queue.removeFirst() ?: return false
        task.run()
        return true
    }

    companion object {
        /**
         * One loop per thread, created on that thread's first call to current().
         */
        private val loops = ThreadLocal.withInitial { EventLoop() }

        fun current(): EventLoop = loops.get()
    }
}
