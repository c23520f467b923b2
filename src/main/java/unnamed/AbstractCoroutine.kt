package unnamed

/**
 * The base for coroutines that finish through accept and report their outcome through onSuccess or
 * onCancelled.
 */
abstract class AbstractCoroutine<in T>(
    parentContext: ScopedContext,
    initParentJob: Boolean, // initializes parent job
    active: Boolean,
) : JobStateMachine(active), Job, ResultSink<T>, ContextHolder {
    init {
        // Initializers run in declaration order, so this runs before context below is assigned.
        if (initParentJob) initParentJob(parentContext[Job])
    }

    // the parent context combined with this job
    final override val context: ScopedContext = parentContext.plus(this)

    override val coroutineContext: ScopedContext
        get() = context

    final override val targetContext: ScopedContext
        get() = context

    override val isActive: Boolean
        get() = super.isActive

    override fun cancellationExceptionMessage(): String =
        DebugNameUtils.getClassSimpleName(this) + " was cancelled"

    /**
     * A context name "io" gives "\"io\":" followed by the base name. With no name, only the base
     * name is used.
     */
    override fun nameString(): String {
        val coroutineName = CoroutineNameUtils.getCoroutineName(context) ?: return super.nameString()
        return "\"$coroutineName\":${super.nameString()}"
    }

    final override fun handleJobException(exception: Throwable) {
        CoroutineExceptionUtils.handleCoroutineException(context, exception)
    }

    /**
     * The state is treated as T unless it is an ExceptionalCompletion, and that cast is unchecked.
     */
    final override fun onCompletionResult(state: Any?) {
        if (state is HandledException)
            onCancelled(state.exception, state.isHandled)
        else
            onSuccess(state as T)
    }


    open fun onResumed(state: Any?) = afterCompletion(state)

    /**
     * Starts this coroutine with the given [block] and [receiver], using the given start mode.
     */
    fun <R> startCoroutine(
        pb: CoroutineStartMode,
        receiver: R,
        block: TwoArgFunction<R, ResultSink<T>, Any?>,
    ) {
        // The start mode decides how block runs with receiver, using this coroutine as the result
        // sink.
        pb.start(block, receiver, this)
    }


    final override fun resumeWith(result: Result<T>) {
        val state = makeCompletingOnce(CompletionStateUtils.toState(result))
        // While children are still completing, the completion is not reported here.
        if (state === JobStateMarkers.COMPLETING_WAITING_CHILDREN) return
        onResumed(state)
    }

    /**
     * Called when this job was cancelled by any exception.
     */
    open fun onCancelled(cause: Throwable, handled: Boolean) {}

    /**
     * Called when this job completed successfully with a value.
     */
    open fun onSuccess(value: T) {}

}
