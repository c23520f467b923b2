package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.DisposableHandle

typealias JobStateMachine = JobNode

@JvmField val COMPLETING_WAITING_CHILDREN = Symbol("COMPLETING_WAITING_CHILDREN")

object JobStateMarkers {
    @JvmField val COMPLETING_WAITING_CHILDREN = unnamed.COMPLETING_WAITING_CHILDREN
}

object CompletionStateUtils {
    /** A success state is the value itself, a failure a HandledException. */
    fun <T> toState(result: Result<T>): Any? = takeSuccessfulOrFailed(result)
}

/**
 * A job that can be completed by hand.
 */
interface CompletableJob : Job {
    fun complete(): Boolean
    fun completeExceptionally(exception: Throwable): Boolean
}

/**
 * A job's state machine. It is new (not started) or active, then completing while it waits for
 * its children, then complete: with a value, or with a HandledException when it failed or was
 * cancelled. Cancelling a job cancels its children; a child that fails cancels its parent.
 */
open class JobNode(requiresActive: Boolean) : ChildJob {
    private object New
    private object Active
    private class Completing(val proposed: Any?)
    private class Handler(val onCancelling: Boolean, val block: (Throwable?) -> Unit)

    final override val key: ScopedContext.Key<*> get() = Job

    /** The handle of this job in its parent, a JobSupport when the parent is a JobNode. */
    @Volatile var parent: ExceptionHandler? = null

    /** Whether this job handles its children's failures. */
    open val isTail: Boolean get() = true

    /** Whether a cancelled job completes at once, having no body of its own to finish. */
    open val isTransparent: Boolean get() = false

    private var state: Any? = if (requiresActive) Active else New
    private var cancelCause: Throwable? = null
    private val children = ArrayList<ChildJob>()
    private val handlers = ArrayList<Handler>()

    val isCompleted: Boolean get() = synchronized(this) { state !is Completing && state !== New && state !== Active }

    override val isActive: Boolean get() = synchronized(this) { (state === Active || state is Completing) && cancelCause == null }

    override val cancellationException: CancellationException
        get() = synchronized(this) {
            val s = state
            val cause = cancelCause ?: (s as? HandledException)?.exception
            when {
                cause != null -> cause as? CancellationException ?: CancellationException(cancellationExceptionMessage()).apply { initCause(cause) }
                isCompleted -> CancellationException("${nameString()} has completed normally")
                else -> throw IllegalStateException("Job is still active: $this")
            }
        }

    fun initParentJob(parentJob: Job?) {
        if (parentJob == null) return
        parentJob.start()
        val handle = parentJob.attachChild(this)
        parent = handle
        if (isCompleted) handle.dispose()
    }

    override fun start(): Boolean = synchronized(this) {
        if (state !== New) return false
        state = Active
        true
    }

    override fun cancel(cause: CancellationException?) {
        cancelWith(cause ?: CancellationException(cancellationExceptionMessage()))
    }

    override fun parentCancelled(parentJob: Job) {
        cancelWith(parentJob.cancellationException)
    }

    /** A child failed: this job is cancelled with the cause; true when it handles the failure. */
    fun childCancelled(cause: Throwable): Boolean {
        if (cause is CancellationException) return true
        cancelWith(cause)
        return isTail
    }

    private fun cancelWith(cause: Throwable) {
        val toRun: List<Handler>
        val toCancel: List<ChildJob>
        val completeNow: Boolean
        synchronized(this) {
            if (isCompleted || cancelCause != null) return
            cancelCause = cause
            toRun = handlers.filter { it.onCancelling }
            handlers.removeAll(toRun)
            toCancel = ArrayList(children)
            completeNow = (isTransparent && state !is Completing) || state === New
        }
        toRun.forEach { it.block(cause) }
        toCancel.forEach { it.parentCancelled(this) }
        if (completeNow) makeCompletingOnce(HandledException(cause))
    }

    override fun attachChild(child: ChildJob): ExceptionHandler {
        val cancelled = synchronized(this) {
            children.add(child)
            cancelCause != null || state is HandledException
        }
        if (cancelled) child.parentCancelled(this)
        return JobSupport(this, child)
    }

    internal fun detachChild(child: ChildJob) {
        val finished = synchronized(this) {
            children.remove(child)
            val s = state
            if (s is Completing && !waitsForChildren()) s.proposed.also { state = it } else return
        }
        afterCompletion(finish(finished))
    }

    override fun invokeOnCompletion(onCancelling: Boolean, invokeImmediately: Boolean, handler: (Throwable?) -> Unit): DisposableHandle {
        val entry = Handler(onCancelling, handler)
        val runNow = synchronized(this) {
            val done = isCompleted || (onCancelling && cancelCause != null)
            if (!done) handlers.add(entry)
            done
        }
        if (runNow) {
            if (invokeImmediately) handler(cancelCause ?: (synchronized(this) { state } as? HandledException)?.exception)
            return DisposableHandle { }
        }
        return DisposableHandle { synchronized(this) { handlers.remove(entry) } }
    }

    private fun waitsForChildren() = children.any { it is JobNode && !it.isCompleted }

    /**
     * Completes the job with the proposed state, or returns COMPLETING_WAITING_CHILDREN while
     * children are still running (the job then completes when the last one does).
     */
    fun makeCompletingOnce(proposedUpdate: Any?): Any? {
        synchronized(this) {
            if (isCompleted || state is Completing) throw IllegalStateException("Job $this is already complete or completing")
            if (waitsForChildren()) {
                state = Completing(proposedUpdate)
                return COMPLETING_WAITING_CHILDREN
            }
        }
        return finish(proposedUpdate)
    }

    private fun finish(proposed: Any?): Any? {
        val finalState: Any?
        val toRun: List<Handler>
        val toCancel: List<ChildJob>
        synchronized(this) {
            val cause = cancelCause
            finalState = if (proposed !is HandledException && cause != null) HandledException(cause) else proposed
            state = finalState
            toRun = ArrayList(handlers)
            handlers.clear()
            toCancel = ArrayList(children)
        }
        val exception = (finalState as? HandledException)?.exception
        if (exception != null) {
            toCancel.forEach { it.parentCancelled(this) }
            if (exception !is CancellationException) {
                val handled = (parent as? JobSupport)?.job?.childCancelled(exception) == true
                if (!handled) handleJobException(exception)
                (finalState as HandledException).markHandled()
            }
        }
        onCompletionResult(finalState)
        toRun.forEach { it.block(exception) }
        parent?.dispose()
        return finalState
    }

    open fun complete(): Boolean = synchronized(this) { state === Active || state === New } && makeCompletingOnce(Unit).let { true }

    open fun completeExceptionally(exception: Throwable): Boolean =
        synchronized(this) { state === Active || state === New } && makeCompletingOnce(HandledException(exception)).let { true }

    open fun cancellationExceptionMessage(): String = "Job was cancelled"

    open fun nameString(): String = DebugNameUtils.getClassSimpleName(this)

    open fun handleJobException(exception: Throwable) {}

    open fun onCompletionResult(state: Any?) {}

    open fun afterCompletion(state: Any?) {}

    override fun toString(): String = "${nameString()}{${if (isActive) "Active" else if (isCompleted) "Completed" else "New"}}@${hexAddress(this)}"
}

/**
 * A child's handle in its parent job: it reports the child's failures to the parent and, when
 * disposed, removes the child.
 */
class JobSupport(@JvmField val job: JobNode, private val child: ChildJob) : ExceptionHandler {
    override fun handleException(cause: Throwable): Boolean = job.childCancelled(cause)
    override fun dispose() = job.detachChild(child)
}

/** A job with no body: it completes once completed or cancelled. */
fun Job(parent: Job? = null): CompletableJob = JobChainNode(parent)

object DebugNameUtils {
    fun getClassSimpleName(value: Any): String = value::class.java.simpleName
}

fun classSimpleName(value: Any): String = DebugNameUtils.getClassSimpleName(value)

fun hexAddress(value: Any): String = Integer.toHexString(System.identityHashCode(value))
