/*
 * Presents an IntArray as a read-only Collection<UInt>, storing each UInt as the Int with the same
 * bits. Lookups convert the UInt argument to Int, and iteration converts each stored Int back to
 * UInt.
 */
package unnamed

import kotlin.UInt

import java.util.Arrays
import java.util.NoSuchElementException

@JvmInline
internal value class UIntArrayCollection(val storage: IntArray) : Collection<UInt> {

    override val size: Int get() = storage.size

    override fun contains(element: UInt): Boolean
        = storage.contains(element.toInt())

    /**
     * Any element that is not a UInt makes the result false, and an empty argument gives true.
     */
    override fun containsAll(elements: Collection<UInt>): Boolean
        = (elements as Collection<*>).all { it is UInt && it.toInt() in storage }

    override fun isEmpty(): Boolean
        = storage.isEmpty()

    override fun iterator(): Iterator<UInt>
        = UIntArrayIterator(storage)

    override fun toString(): String
        = "UIntArray(storage=" + Arrays.toString(storage) + ")"
}

private class UIntArrayIterator(private val array: IntArray) : Iterator<UInt> {

    var index: Int = 0

    override fun hasNext(): Boolean
        = index < array.size

    /**
     * index advances only when an element is returned; once past the end, the call throws with the
     * index as its message.
     */
    override fun next(): UInt
        = if (index < array.size) array[index++].toUInt() else throw NoSuchElementException(index.toString())
}
