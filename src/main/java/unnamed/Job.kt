/*
 * Declares a job stored in a ScopedContext under its own key. It can be started and cancelled,
 * takes child jobs, and runs completion or cancelling handlers. Each handler registration returns
 * a handle that can be disposed.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.DisposableHandle

interface Job : ScopedContext.Element {

    companion object Key : ScopedContext.Key<Job>

    val isActive: Boolean

    val cancellationException: CancellationException

    fun start(): Boolean

    fun cancel(cause: CancellationException? = null)

    fun attachChild(child: ChildJob): ExceptionHandler

    fun invokeOnCompletion(
            onCancelling: Boolean = false,
            invokeImmediately: Boolean = true,
            handler: (Throwable?) -> Unit
    ): DisposableHandle

}
