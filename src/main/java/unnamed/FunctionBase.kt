package unnamed

/**
 * Base of the function types.
 */
interface FunctionBase<out R> : Function<R>
