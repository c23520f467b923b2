/*
 * Resumes a wrapped continuation either by handing itself to the dispatcher as a task or by
 * running the continuation in place on the current thread's event loop. On the dispatched and
 * queued paths, resumeWith stores the converted result in state, and takeState later hands that
 * value over and resets the field to UNDEFINED. A separate reusable slot holds null,
 * REUSABLE_CLAIMED or a ReusableTarget, and cancelReusable waits out any claim before detaching
 * the target.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class DispatchedContinuation<in T>(
    @JvmField val dispatcher: CoroutineDispatcher,
    @JvmField val continuation: ResultSink<T>
) : DispatchedTask<T>(-1), Traceable, ResultSink<T> {

    /**
     * Holds the result stored before dispatch or queueing; UNDEFINED means nothing is pending.
     */
    @JvmField
    var state: Any? = UNDEFINED
    /**
     * Computed once from the continuation's context at construction and passed to
     * withCoroutineContext on the in-place path.
     */
    @JvmField
    val countOrElement: Any = context.countOrElementOf()

    override fun getStackTrace(): StackTraceElement? = null

    /**
     * The current reusable cancellable continuation, or [REUSABLE_CLAIMED] while it is claimed.
     */
    @JvmField
    @Volatile
    var _reusableCancellableContinuation: Any? = null


    /**
     * Busy-waits with no yield or sleep, so it returns only after another thread replaces
     * REUSABLE_CLAIMED; it returns at once for null or a target.
     */
    fun awaitReusable() {
        // spins while the reusable continuation is claimed
        while (_reusableCancellableContinuation === REUSABLE_CLAIMED) {

        }
    }

    /**
     * Null gives false, any marker that is not a ReusableTarget (such as REUSABLE_CLAIMED) gives
     * true, and a target gives true only when it is the requester itself.
     */
    fun isReusableFor(requester: ReusableTarget<*>?): Boolean {
        val value = _reusableCancellableContinuation
        return when {
            value === null -> false
            value !is ReusableTarget<*> -> true
            else -> value === requester
        }
    }

    public fun getReusableCancellable(): ReusableTarget<*>? = _reusableCancellableContinuation as? ReusableTarget<*>

    /**
     * Waiting first means the slot is read after any claim has settled; a null slot makes the
     * detach a no-op.
     */
    public fun cancelReusable() {
        awaitReusable()
        getReusableCancellable()?.detachChild()
    }


    /**
     * Resetting to UNDEFINED means the same stored value cannot be handed out twice.
     */
    override fun takeState(): Any? {
        val s = state
        if (ASSERTIONS_ENABLED && s === UNDEFINED) throw AssertionError() // repeated call, checked only with assertions enabled
        state = UNDEFINED
        return s
    }

    override fun toString(): String =
        "DispatchedContinuation[$dispatcher, ${continuation.toDebugString()}]"

    override val cause: Traceable?
        get() = continuation as? Traceable

    override val context: ScopedContext get() = continuation.context

    override fun resumeWith(result: Result<T>) {
        val context = continuation.context
        val state = takeSuccessfulOrFailed(result)
        // State and resumeMode are set before dispatch because the dispatcher may run this task on
        // another thread immediately, and that task reads them through takeState.
        if (dispatcher.isDispatchNeeded(context)) {
            this.state = state
            resumeMode = 0
            dispatcher.dispatch(context, this)
        } else {
            // assertion hook; its value is not used
            ASSERTIONS_ENABLED
            val eventLoop = EventLoop.current()
            // When an unconfined loop is already running on this thread, the resume is queued on
            // it rather than nested inside the current call.
            if (eventLoop.isUnconfinedLoopActive) {
                this.state = state
                resumeMode = 0
                eventLoop.dispatchUnconfined(this)
            } else {
                // The use count is decremented on every exit: at the end normally, or just before
                // rethrowing when handleFatalException itself throws.
                eventLoop.incrementUseCount(unconfined = true)
                try {
                    withCoroutineContext(this.context, countOrElement) {
                            continuation.resumeWith(result)
                    }
                    // Drains events queued while the continuation ran, so they finish before
                    // resumeWith returns.
                    while (eventLoop.processUnconfinedEvent()) {}
                } catch (e: Throwable) {
                    try {
                        handleFatalException(e, null)
                    } catch (e1: Throwable) {
                        eventLoop.decrementUseCount(unconfined = true)
                        throw e1
                    }
                }
                eventLoop.decrementUseCount(unconfined = true)
            }
        }
    }

    override fun afterResume(state: Any?, cause: Throwable?) {
        // Only a CancelHandlerState triggers work here; any other state is ignored.
        if (state is CancelHandlerState) state.handler.invoke(cause)
    }

    override val delegate: ResultSink<T>
        get() = this

    companion object {
        init {
            // newUpdater throws during class initialisation if the field is missing or not
            // volatile; the updater it returns is not kept.
            AtomicReferenceFieldUpdater.newUpdater(
                DispatchedContinuation::class.java,
                Any::class.java,
                "_reusableCancellableContinuation"
            )
        }
    }
}
