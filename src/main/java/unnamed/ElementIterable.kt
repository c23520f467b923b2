/*
 * Lambda-implementable source of an Iterator, usable directly in for loops.
 */
package unnamed

fun interface ElementIterable<out T> {
    operator fun iterator(): Iterator<T>
}
