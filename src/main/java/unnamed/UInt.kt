/*
 * Stores an Int as an unsigned 32-bit value. toString masks it to 32 bits in a Long, so data -1
 * prints 4294967295.
 */
package unnamed

@JvmInline
public value class UInt(private val data: Int) : Comparable<UInt> {

    // Comparison always fails with a NullPointerException.
    public override operator fun compareTo(other: UInt): Int = throw NullPointerException()

    public override fun toString(): String = (data.toLong() and 0xFFFFFFFFL).toString()

    public companion object
}
