/*
 * Function interface that takes any number of nullable arguments and returns R.
 */
package unnamed

interface VarargFunction<R> {
    operator fun invoke(vararg params: Any?): R
}
