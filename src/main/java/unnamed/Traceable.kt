package unnamed

/**
 * A chain of causes, each with at most one stack trace element.
 */
interface Traceable {
    val cause: Traceable?
    fun getStackTrace(): StackTraceElement?
}
