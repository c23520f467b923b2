package unnamed

/**
 * Runs [block] directly with [receiver] on [coroutine] and returns [COROUTINE_SUSPENDED]
 * or the unboxed completion state; an exceptional completion is rethrown.
 */
fun <T, R> startUninterceptedOrReturn(coroutine: ScopeCoroutine<T>, receiver: R, block: Function2<R, ResultSink<T>, Any?>): Any? {
    val result = try {
        block.invoke(receiver, coroutine)
    } catch (e: Throwable) {
        HandledException(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = coroutine.makeCompletingOnce(result)
    // Still waiting for children counts as suspended, so the caller resumes later.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is HandledException) {
        val cause = state.exception
        val completion = coroutine.uCont
        // The cause is rethrown, with its stack recovered when recovery is enabled and the
        // completion can trace frames.
        throw if (RECOVER_STACK_TRACES && completion is Traceable) recoverFromStackFrame(cause, completion) else cause
    }
    return unboxState(state)
}

/**
 * Invokes [block] on the calling thread under the context of [completion] and resumes
 * [completion] with its result unless the block suspended.
 */
fun <R, T> startCoroutineUndispatched(block: Function2<R, ResultSink<T>, Any?>, receiver: R, completion: ResultSink<T>) {
    probeCoroutineCreated(completion)
    val value = try {
        withCoroutineContext(completion.context, null) {
            block.invoke(receiver, completion)
        }
    } catch (e: Throwable) {
        // A throwing block resumes completion with the failure instead of rethrowing.
        completion.resumeWith(Result.failure(e))
        return
    }
    // On suspension the block resumes completion itself later.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resumeWith(Result.success(value as T))
    }
}
