package unnamed

/**
 * accept takes Any?, so an implementation has to check the value's type itself.
 */
interface ResultSink<T> {
    val target: ScopedContext
    fun accept(value: Any?)
}
