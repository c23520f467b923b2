package unnamed

/**
 * The ints from first by step while not past last (step is positive).
 */
open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    val first: Int = start
    /**
     * last is the final value actually reached: (1, 10, 4) gives 10 - 9 % 4 = 9, so 1, 5, 9. When
     * start > endInclusive the progression is empty.
     */
    val last: Int = if (start > endInclusive) endInclusive else endInclusive - (endInclusive - start) % step

    open fun isEmpty(): Boolean = first > last

    override fun iterator(): Iterator<Int> =
        generateSequence(if (isEmpty()) null else first) { if (it + step <= last) it + step else null }.iterator()
}
