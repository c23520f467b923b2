/*
 * Function of two inputs, contravariant in both, covariant in its result.
 */
package unnamed

interface TwoArgFunction<in P1, in P2, out R> : FunctionBase<R> {
    fun apply(p1: P1, p2: P2): R
}
