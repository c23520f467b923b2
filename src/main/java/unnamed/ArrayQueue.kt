/*
 * First-in-first-out queue over a circular array whose capacity stays a power of two, so indexes
 * wrap by masking with size minus one. removeFirst returns null on an empty queue, and addLast
 * grows the array as soon as the buffer fills.
 */
package unnamed

open class ArrayQueue<T : Any> {
    private var elements = arrayOfNulls<Any?>(16)
    private var head = 0
    private var tail = 0

    fun addLast(element: T) {
        elements[tail] = element
        tail = (tail + 1) and elements.size - 1
        if (tail == head) grow()
    }

    fun isEmpty(): Boolean = head == tail

    fun removeFirst(): T? {
        if (head == tail) return null
        val element = elements[head]
        elements[head] = null
        head = (head + 1) and elements.size - 1

        return element as T
    }

    /**
     * A full buffer shows as tail catching up with head after an add. For example, at capacity 16
     * with head 5, slots 5..15 are copied to 0..10 and slots 0..4 to 11..15 of a 32-slot array,
     * giving head 0 and tail 16.
     */
    private fun grow() {
        val n = elements.size
        val a = elements
        val result = arrayOfNulls<Any?>(n shl 1)
        elements.copyInto(result, destinationOffset = 0, startIndex = head, endIndex = a.size)
        elements.copyInto(result, destinationOffset = elements.size - head, startIndex = 0, endIndex = head)
        elements = result
        head = 0
        tail = n
    }

}
