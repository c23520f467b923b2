package unnamed

/**
 * Runs [block] in a new [ScopeCoroutine] bound to [completion]; returns [COROUTINE_SUSPENDED]
 * when the block suspended.
 */
fun <R> coroutineScope(block: Function2<CoroutineScope, ResultSink<R>, Any?>, completion: ResultSink<R>): Any? {
    // The scope coroutine resumes completion only after the block and its children finish.
    val coroutine = ScopeCoroutine(completion.context, completion)
    val result = startUninterceptedOrReturn(coroutine, coroutine, block)
    // The probe runs only when the block actually suspended.
    if (result === COROUTINE_SUSPENDED) {
        probeCoroutineSuspended(completion)
    }
    return result
}

/**
 * Creates the [CoroutineScope] that wraps the given coroutine [context].
 *
 * If the given context does not contain a [Job] element, then a default `Job()` is created.
 */
public fun newScope(context: ScopedContext): CoroutineScope =
    ContextScope(if (context[Job.Key] != null) context else context + Job())
