/*
 * Subclasses supply nextULong; the final next simply delegates to it.
 */
package unnamed

/**
 * Iterator over ULongs.
 */
abstract class ULongIterator : Iterator<ULong> {
    final override fun next(): ULong = nextULong()
    abstract fun nextULong(): ULong
}
