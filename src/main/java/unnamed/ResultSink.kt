package unnamed

/**
 * Receives the result of a computation, in the given context.
 */
interface ResultSink<in T> {
    val context: ScopedContext
    fun resumeWith(result: Result<T>)
}
