package unnamed

/**
 * Iterator over ByteValues that reads raw bytes.
 */
abstract class ByteValueIterator : Iterator<ByteValue> {
    /**
     * Final, so subclasses supply only nextByte; each byte is wrapped as it is.
     */
    final override fun next(): ByteValue = ByteValue(nextByte())
    abstract fun nextByte(): Byte
}

/**
 * Every byte is a valid ByteValue.
 */
fun ByteValue.Companion.checkValue(value: Byte): ByteValue = ByteValue(value)
