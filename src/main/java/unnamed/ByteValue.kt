package unnamed

@JvmInline
public value class ByteValue(public val value: Byte) : Comparable<ByteValue> {
  // Comparison is not supported and always fails.
  override fun compareTo(other: ByteValue): Int = throw NullPointerException()

  /**
   * Prints the unsigned value, so a byte of -1 prints "255".
   */
  public override fun toString(): String = (value.toInt() and 0xFF).toString()

  public companion object
}
