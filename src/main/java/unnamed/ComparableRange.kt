package unnamed

/**
 * A range of values of type `T`.
 *
 * @param start the minimum value in the range.
 * @param endInclusive the maximum value in the range.
 */
public open class ComparableRange<T : Comparable<T>>(
    override val start: T,
    override val endInclusive: T
) : ClosedRange<T> {
    /**
     * All empty ranges are equal whatever their bounds, so 5..1 equals 9..2.
     */
    override fun equals(other: Any?): Boolean =
        other is ComparableRange<*> && (isEmpty() && other.isEmpty() ||
                start == other.start && endInclusive == other.endInclusive)

    /**
     * Every empty range hashes to -1, which keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * start.hashCode() + endInclusive.hashCode()

    override fun toString(): String = "$start..$endInclusive"
}
