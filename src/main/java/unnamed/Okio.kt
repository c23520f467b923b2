package unnamed

import java.io.Closeable
import java.io.Flushable

/**
 * Receives bytes from a Buffer.
 */
interface Sink : Closeable, Flushable {
    fun write(source: Buffer, byteCount: Long)
    fun timeout(): Timeout
}

/**
 * A deadline for I/O; NONE never expires.
 */
open class Timeout(private val deadlineNanos: Long = Long.MAX_VALUE) {
    open fun throwIfReached() {
        // Thread.interrupted clears the flag, so it is set again before throwing to keep the
        // interrupt visible.
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt()
            throw java.io.InterruptedIOException("interrupted")
        }
        // Compared by difference, as System.nanoTime values must be, since they may wrap.
        if (System.nanoTime() - deadlineNanos > 0) throw java.io.InterruptedIOException("deadline reached")
    }

    companion object {
        @JvmField val NONE = Timeout()
    }
}

/**
 * A chain of segments holding size bytes, read from head.
 */
class Buffer {
    var head: BufferSegment? = null
    var size: Long = 0L

    fun write(bytes: ByteArray) {
        var offset = 0
        do {
            val segment = SegmentPool.take()
            // One segment holds at most its data size; a longer array spans several segments.
            val count = minOf(segment.data.size, bytes.size - offset)
            bytes.copyInto(segment.data, 0, offset, offset + count)
            segment.limit = count
            var tail = head
            if (tail == null) head = segment else {
                // Walks to the tail on every segment, so time grows with the chain's length.
                while (tail!!.next != null) tail = tail.next
                tail.next = segment
            }
            offset += count
        } while (offset < bytes.size)
        // Counted once after all segments are linked; every segment starts at pos 0.
        size += bytes.size
    }
}

/**
 * A piece of a Buffer: data[pos until limit] are its bytes.
 */
class BufferSegment(@JvmField val data: ByteArray = ByteArray(8192)) {
    @JvmField var pos = 0
    @JvmField var limit = 0
    @JvmField var next: BufferSegment? = null

    /** Unlinks this segment and returns the one after it. */
    fun pop(): BufferSegment? {
        // The caller keeps the rest of the chain; this segment is left detached.
        val result = next
        next = null
        return result
    }
}

/**
 * Keeps released segments for reuse.
 */
object SegmentPool {
    private val free = ArrayList<BufferSegment>()

    /**
     * Reuses a released segment when one is free, else allocates 8192 bytes.
     */
    @Synchronized fun take(): BufferSegment = free.removeLastOrNull() ?: BufferSegment()

    @Synchronized fun recycle(segment: BufferSegment) {
        // Reset so a reused segment starts empty and unlinked.
        segment.pos = 0
        segment.limit = 0
        segment.next = null
        // At most 8 segments are kept; extras are left to the garbage collector.
        if (free.size < 8) free.add(segment)
    }
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // OR of two longs is negative when either is; size=10, offset=4, byteCount=7 fails since 10-4
    // < 7.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}
