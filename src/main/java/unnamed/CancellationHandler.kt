/*
 * Completion node that hands the cancellation cause, possibly null, to handler.
 */
package unnamed

class CancellationHandler(
    private val handler: UnaryFunction<Throwable?, Unit>
) : CompletionNode() {
    override fun onCancel(cause: Throwable?) {
        handler.invoke(cause)
    }
}
