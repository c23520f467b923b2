/*
 * Adapts the handler to a function: invoking it forwards the throwable to onError.
 */
package unnamed

abstract class ThrowableHandler:UnaryFunction<Throwable, Unit> {
    abstract fun onError(tr:Throwable)

    override fun invoke(tr:Throwable) {
        onError(tr)
    }
}
