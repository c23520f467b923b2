/*
 * Wraps a Long as an inline value that is ordered by its number and printed through formatLong.
 */
package unnamed

@JvmInline
public value class LongValue(public val value: Long) : Comparable<LongValue> {
    public override operator fun compareTo(other: LongValue): Int = value.compareTo(other.value)

    public override fun toString(): String = formatLong(value)

    public companion object
}
