package unnamed

/**
 * A handler run when the work it is attached to is cancelled; the cause may be null.
 */
abstract class CompletionNode {
    /**
     * Abstract and stateless, so each handler is a single onCancel override.
     */
    abstract fun onCancel(cause: Throwable?)
}
