package unnamed

/**
 * The value read as an unsigned 64-bit number.
 */
fun formatLong(value: Long): String = java.lang.Long.toUnsignedString(value)
