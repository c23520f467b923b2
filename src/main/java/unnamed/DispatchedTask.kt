/*
 * When run, the task resumes a wrapped continuation using a state supplied by the subclass. run
 * first takes the state and turns it into a failure or a success result. If resumeMode is
 * cancellable and the context's Job is no longer active, it resumes with that job's cancellation
 * instead. Anything thrown here, or by taskContext.afterTask, is wrapped and passed to the
 * context's exception handling.
 */
package unnamed

@Suppress("PropertyName")
@PublishedApi
internal abstract class DispatchedTask<in T>(
  @JvmField public var resumeMode: Int
) : SchedulerTask() {

  internal abstract val delegate: ResultSink<T>

  internal abstract fun takeState(): Any?

  internal open fun afterResume(state: Any?, cause: Throwable?) {
  }

  @Suppress("UNCHECKED_CAST")
  internal open fun <T> getSuccessfulResult(state: Any?): T =
    state as T

  internal open fun getExceptionalResult(state: Any?): Throwable? =
    (state as? HandledException)?.exception

  public final override fun run() {
    assert { resumeMode != -1 }
    var fatalException: Throwable? = null
    try {
      val delegate = delegate as DispatchedContinuation<T>
      val continuation = delegate.continuation
      withContinuationContext(continuation, delegate.countOrElement) {
        val context = continuation.context
        val state = takeState() // NOTE: Must take state in any case, even if cancelled
        val exception = getExceptionalResult(state)
        // The Job is looked up only for a successful state in a cancellable mode; an exceptional
        // state resumes with its own exception.
        val job = if (exception == null && resumeMode.isCancellable) context[Job] else null
        if (job != null && !job.isActive) {
          val cause = job.cancellationException
          afterResume(state, cause)
          continuation.resumeWith(Result.failure(recoverStackTrace(cause, continuation)))
        } else {
          if (exception != null) {
            continuation.resumeWith(Result.failure(exception))
          } else {
            continuation.resumeWith(Result.success(getSuccessfulResult(state)))
          }
        }
      }
    } catch (e: Throwable) {
      fatalException = e
    } finally {
      // afterTask runs even when resuming throws, and its own failure is caught here instead of
      // being thrown.
      val result = runCatching { taskContext.afterTask() }
      handleFatalException(fatalException, result.exceptionOrNull())
    }
  }

  /**
   * If both errors are present, the finally error is added as suppressed to the first, and that
   * first error becomes the wrapped cause.
   */
  internal fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
    if (exception === null && finallyException === null) return
    if (exception !== null && finallyException !== null) {
      exception.addSuppressed(finallyException)
    }
    val cause = exception ?: finallyException
    val reason = "Fatal exception in coroutines machinery for $this. " +
      "Please read KDoc to 'handleFatalException' method and report this incident to maintainers"
    val finalCause = CoroutinesInternalError(reason, cause!!)
    CoroutineExceptionUtils.handleCoroutineException(delegate.context, finalCause)
  }
}
