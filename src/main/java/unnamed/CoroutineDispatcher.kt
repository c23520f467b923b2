/*
 * Each intercepted continuation is wrapped in a DispatchedContinuation bound to this dispatcher,
 * whose resumption goes through the subclass's dispatch.
 */
package unnamed

/**
 * Runs coroutines' continuations: a continuation it intercepts is resumed through dispatch.
 */
abstract class CoroutineDispatcher : ContinuationInterceptor {
    override val key: ScopedContext.Key<*> get() = ContinuationInterceptor

    open fun isDispatchNeeded(context: ScopedContext): Boolean = true

    abstract fun dispatch(context: ScopedContext, block: Runnable)

    override fun <T> interceptContinuation(continuation: ResultSink<T>): ResultSink<T> =
        DispatchedContinuation(this, continuation)

    /**
     * The cast holds only for continuations this dispatcher's interceptContinuation returned.
     */
    override fun releaseInterceptedContinuation(continuation: ResultSink<*>) {
        (continuation as DispatchedContinuation<*>).cancelReusable()
    }
}
