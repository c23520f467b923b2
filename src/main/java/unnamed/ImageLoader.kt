/*
 * Builder-style loader: load stores the uri, and into decodes its path on the calling thread and
 * sets the bitmap.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView

/** Loads a local image file into an ImageView: ImageLoader.with(context).load(uri).into(view). */
class ImageLoader private constructor(private val context: Context) {
    private var uri: Uri? = null

    fun load(uri: Uri): ImageLoader {
        this.uri = uri
        return this
    }

    fun into(view: ImageView) {
        // A null uri, a null path or a failed decode sets a null bitmap, which clears the view.
        view.setImageBitmap(uri?.path?.let { BitmapFactory.decodeFile(it) })
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = ImageLoader(context)
    }
}
