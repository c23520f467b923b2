/*
 * Closed integer range with step 1 whose equality treats all empty ranges as one value, so 5..3
 * equals EMPTY (1..0).
 */
package unnamed

class IntRange2(first: Int, last: Int) : IntProgression(first, last, 1), ClosedRange<Int> {
    companion object {
        val EMPTY = IntRange2(1, 0)
    }

    override val start: Int
        get() = first

    override val endInclusive: Int
        get() = last

    override fun contains(value: Int): Boolean = first <= value && value <= last

    override fun equals(other: Any?): Boolean {
        if (other is IntRange2) {
            return isEmpty() && other.isEmpty() ||
                    first == other.first && last == other.last
        }
        return false
    }

    /**
     * Every empty range hashes to -1 to agree with equals; otherwise 2..7 hashes to 31*2+7 = 69.
     */
    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * first + last)
    }

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"
}
