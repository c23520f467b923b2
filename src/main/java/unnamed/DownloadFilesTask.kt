/*
 * Downloads one map file on the calling coroutine's context, between two main-thread steps. First
 * it shows the progress dialog. After the transfer it counts one download down, so the last
 * download dismisses the dialog and starts the map. A null URL skips the transfer but still runs
 * both steps. URLs containing .svg are saved in the SVG directory, and all others in the tile
 * image directory, under fileDir/subFolder and named after tile.
 */
package unnamed

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun downloadFilesTask(
    map_url: String?,
    fileDir: String,
    subFolder: String,
    tile: String,
    fragment: MapTicketFragment
) {
    val job1 = withContext(Dispatchers.Main) {
        showDownloadDialogTask(fragment)
    }
    var x:File;
    if (map_url != null) {
        try {
            val url = URL(map_url)
            val connection = url.openConnection()
            connection.connect()
            val fileLength = connection.contentLength
            if(map_url.contains(".svg")){
             x = File(AppUtils.getInstance().svgDir, "/" + fileDir + "/" + subFolder)
            x.mkdirs()
            }
            else {
                val x1=AppUtils.getInstance().tileViewImagesDir;
                val title="$x1  $fileDir    $subFolder     $tile"
                x = File(x1, "/" + fileDir + "/" + subFolder)
                if (!x.mkdirs()) {
                    // retry once
                    x.mkdirs()
                }
             }
            val output: OutputStream = FileOutputStream(File(x, tile))
            val input = BufferedInputStream(
                url.openStream()
            )
            val data = ByteArray(2048)
            var total = 0
            var count: Int
            // Copies the stream in 2048-byte chunks until read returns -1, keeping a running byte
            // total.
            while (input.read(data).also { count = it } != -1) {
                total += count
                if (fileLength > 0) { // only if total length is known
                    val percent = total * 100 / fileLength
                    if (percent == 100) {
                        val title = "" + percent + tile
                    }
                }
                output.write(data, 0, count)
            }

            // closing streams
            input.close()
            output.close()
        } catch (e: MalformedURLException) {
            // A malformed URL or an I/O error is printed and not rethrown, so the dismiss step
            // below still runs.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
    val job = withContext(Dispatchers.Main) {
        dismissDownloadDialogTask(fragment)
    }
}
