package unnamed

import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

/**
 * Shows the first photos of a ticket (their 256x192 thumbnails when saved) in up to two image
 * views; the attachments are read off the main thread.
 */
class DueDateLoader(private val ticketId: String?, private val first: ImageView?, private val second: ImageView?) : Thread() {

    override fun run() {
        val database = DatabaseManager.getInstance().database ?: return
        // A missing database, ticket id or document ends the thread without touching the views.
        val document = DatabaseManager.getInstance().getExistingDocument(ticketId ?: return, database) ?: return
        val names = ((document.getProperty("content") as? Map<*, *>)?.get("attachments") as? List<*>).orEmpty()
        val bitmaps = names.take(2).map { name ->
            val revision = document.currentRevision
            // "a.jpg" is looked up as "a.256x192.jpg". When no thumbnail is saved, the full photo
            // is used.
            val attachment = revision.getAttachment(name.toString().replace(".jpg", "") + ".256x192.jpg") ?: revision.getAttachment(name.toString())
            attachment?.let { BitmapFactory.decodeStream(it.content) }
        }
        // Views are set on the main thread. A missing photo sets null, which clears that view.
        Handler(Looper.getMainLooper()).post {
            first?.setImageBitmap(bitmaps.getOrNull(0))
            second?.setImageBitmap(bitmaps.getOrNull(1))
        }
    }
}
