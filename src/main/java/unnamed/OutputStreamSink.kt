/*
 * Writes bytes from a segmented buffer to an OutputStream one segment at a time, checking the
 * timeout before each write and returning each drained segment to the pool; close and flush pass
 * straight to the stream.
 */
package unnamed

import java.io.OutputStream
import kotlin.math.min

/**
 * Adapts an OutputStream to the Sink interface, checking the timeout before each segment is written.
 */
internal class OutputStreamSink(
    private val out: OutputStream,
    private val timeout: Timeout
) : Sink {

    override fun write(source: Buffer, byteCount: Long) {
        checkOffsetAndCount(source.size, 0, byteCount)
        var remaining = byteCount
        while (remaining > 0) {
            timeout.throwIfReached()
            val head = source.head!!
            // Example: with 10 bytes requested and 6 readable in the head, this copies 6, drains
            // and recycles that segment, then copies 4 from the next.
            val toCopy = min(remaining, (head.limit - head.pos).toLong()).toInt()
            out.write(head.data, head.pos, toCopy)

            head.pos += toCopy
            remaining -= toCopy.toLong()
            source.size -= toCopy.toLong()

            if (head.pos == head.limit) {
                source.head = head.pop()
                SegmentPool.recycle(head)
            }
        }
    }

    override fun timeout(): Timeout = timeout

    override fun close() {
        out.close()
    }

    override fun flush() {
        out.flush()
    }

    override fun toString() = "sink($out)"
}
