package unnamed

/**
 * Iterates the elements of an array in index order.
 */
class ArrayIterator<T>(val array: Array<T>) : Iterator<T> {
    var index = 0
    override fun hasNext() = index < array.size
    override fun next(): T = try {
        array[index++]
    } catch (e: ArrayIndexOutOfBoundsException) {
        // Undoes the increment so a failed next leaves index at the array size.
        index -= 1
        throw NoSuchElementException(e.message)
    }
}
