/*
 * Wraps the bytes from FileUtils.readFileToByteArray in an in-memory stream; any IOException from
 * the read propagates.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException

object FileStreams {
    @JvmStatic
    @Throws(IOException::class)
    fun openFileStream(file: File): ByteArrayInputStream {
        return ByteArrayInputStream(FileUtils.readFileToByteArray(file))
    }
}
