/*
 * Hands a Bitmap to a caller-supplied callback rather than returning it.
 */
package unnamed

import android.graphics.Bitmap

interface BitmapSource {
    fun loadBitmap(callback : (Bitmap) -> Unit)
}
