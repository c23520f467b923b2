/*
 * Downloads the file at urls[0] into the public Downloads folder. The saved name is urls[1] plus
 * an extension derived from urls[2], and progress is reported to the fragment. download() streams
 * the data in 4096-byte chunks. After each chunk it switches to the main dispatcher to pass the
 * running byte total to the fragment and to refresh the fragment's list. Any failure is printed, a
 * partly written file is deleted and the method returns without rethrowing. Both streams are
 * closed in finally.
 */
package com.dradenia.projectdetail.edlibrary

import android.os.Environment
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AppUtils

class DownloadFileCoroutine(
    private val urls: Array<out String>,
    private val fragment: EDLibraryFileListFragment
) {

    /**
     * Kept as fields so the finally block can close whichever stream was opened before a failure.
     */
    private var input: InputStream? = null
    private var output: OutputStream? = null

    suspend fun download() {
        var mFile: File? = null
        try {
            val url = URL(urls[0])
            url.openConnection().connect()

            val fileExtensionShouldBeAsPerConversion = urls[2].split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            // download the file
            val fileExtensionActual = AppUtils.getInstance().convertValue(urls[2])
            fragment.setDownloadName(urls[1])
            val file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            mFile = File(
                file,
                urls[1] + "." + fileExtensionActual
            )
            // Rejects a name in urls[1] that resolves outside Downloads, such as one containing
            // "../"; the catch below handles the exception.
            if (!mFile.canonicalPath.startsWith(file.canonicalPath + File.separator)) {
                throw IllegalArgumentException("Download target is outside the downloads directory")
            }
            output = FileOutputStream(mFile)

            // input stream to read file - with 8k buffer
            input = BufferedInputStream(url.openStream())

            // read buffer
            val data = ByteArray(4096)

            var total: Long = 0
            // read returns -1 at end of stream, which ends the loop; otherwise count is the number
            // of bytes just read.
            var count: Int = input!!.read(data)

            while (count != -1) {
                total += count
                // writing data to file
                output!!.write(data, 0, count)

                count = input!!.read(data)

                // update progress and list on the main thread
                withContext(Dispatchers.Main) {
                    try {
                        // Passes the cumulative count of bytes written so far, not a percentage.
                        fragment.updateProgress(total.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                withContext(Dispatchers.Main){
                    try{
                        fragment.refreshList()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }
            // flushing output
            output!!.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            // A copy cut short would later count as downloaded.
            if (output != null) mFile?.delete()
            return
        }finally {
            //Closing streams
            input?.close()
            output?.close()
        }
    }
}
