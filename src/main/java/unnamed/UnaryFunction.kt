package unnamed

/**
 * A function of one argument that also counts as a FunctionBase.
 */
interface UnaryFunction<P1, R> : FunctionBase<R> {
    operator fun invoke(argument: P1): R
}
