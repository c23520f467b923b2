/*
 * A read-only Collection of ByteValue backed by a ByteArray, with each member passing the storage
 * to a companion helper. Iteration uses ByteIterator, which walks the indices and runs
 * ByteValue.checkValue on each byte. Equality is by array identity, while the hash code is
 * computed from the contents.
 */
package unnamed

internal class UByteArray(val storage: ByteArray) : Collection<ByteValue> {
    override fun contains(element: ByteValue): Boolean {
        return containsByte(element.value)
    }

    override fun containsAll(elements: Collection<ByteValue>): Boolean {
        return containsAllElements(storage, elements)
    }

    override fun isEmpty(): Boolean {
        return isStorageEmpty(storage)
    }

    override fun equals(other: Any?): Boolean {
        return storageEquals(storage, other)
    }

    override fun hashCode(): Int {
        return hashCodeOf(storage)
    }

    override fun iterator(): Iterator<ByteValue> {
        return iteratorOf(storage)
    }

    override val size: Int get() = sizeOf(storage)

    override fun toString(): String {
        return toStringOf(storage)
    }

    /**
     * The index moves forward only when a read succeeds; reading past the end throws
     * NoSuchElementException with the index as its message.
     */
    class ByteIterator(private val array: ByteArray) : ByteValueIterator() {
        private var index = 0

        override fun nextByte(): Byte {
            if (index >= array.size) throw NoSuchElementException(index.toString())
            return array[index++].also { ByteValue.checkValue(it) }
        }

        override fun hasNext() = index < array.size
    }

    companion object {
        fun isStorageEmpty(array: ByteArray) = array.size == 0
        fun iteratorOf(array: ByteArray): Iterator<ByteValue> = ByteIterator(array)
        fun sizeOf(array: ByteArray) = array.size

        fun containsElement(array: ByteArray, element: Byte) = array.contains(element)

        /**
         * Returns true when elements is empty. Each element is searched linearly, so the cost is
         * the number of elements times the array size.
         */
        fun containsAllElements(array: ByteArray, elements: Collection<ByteValue>): Boolean {
            return elements.all { it is ByteValue && array.contains(it.value) }
        }
        
        // Compares the array references, not their contents
        fun storageEquals(array: ByteArray, other: Any?): Boolean {
            return other is UByteArray && array == other.storage
        }

        /**
         * A null array hashes to 0.
         */
        fun hashCodeOf(array: ByteArray?): Int {
            return array?.contentHashCode() ?: 0
        }

        fun toStringOf(array: ByteArray): String = "UByteArray(storage=${array.contentToString()})"
    }

    fun containsByte(value: Byte): Boolean = containsElement(storage, value)
}
