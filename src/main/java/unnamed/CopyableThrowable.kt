/*
 * Lets a throwable type make a copy of its own type.
 */
package unnamed

interface CopyableThrowable<T> where T : Throwable, T : CopyableThrowable<T> {
    fun createCopy(): T
}
