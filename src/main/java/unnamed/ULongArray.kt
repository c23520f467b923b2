/*
 * Collection of unsigned 64-bit values stored as a LongArray holding the same bits, so lookups
 * convert each ULong with toLong and iteration converts back with toULong.
 */
package unnamed

@kotlin.jvm.JvmInline
public value class ULongArray
internal constructor(
        val storage: LongArray
) : Collection<ULong> {

    /** Returns the number of elements in the array. */
    override val size: Int get() = storage.size

    override fun iterator(): Iterator<ULong> = ULongArrayIterator(storage)

    override fun contains(element: ULong): Boolean {
        return storage.contains(element.toLong())
    }

    override fun containsAll(elements: Collection<ULong>): Boolean {
        // Elements that are not ULong make the result false rather than throwing.
        return (elements as Collection<*>).all { it is ULong && storage.contains(it.toLong()) }
    }

    override fun isEmpty(): Boolean = storage.isEmpty()

    @OptIn(ExperimentalUnsignedTypes::class)
    internal class ULongArrayIterator(private val array: LongArray) : ULongIterator() {
        private var index = 0
        override fun hasNext(): Boolean = index < array.size
        override fun nextULong(): ULong {
            // Past the end it throws, with the offending index as the message.
            if (index >= array.size) throw NoSuchElementException(index.toString())
            return array[index++].toULong()
        }
    }
}
