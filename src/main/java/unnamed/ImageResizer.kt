/*
 * Scales a Bitmap to a requested width and height with AppHelper.fitBitmap, starting a new thread
 * for each call. resizeAsync hands the result to its handler on that worker thread.
 * resizeAsyncWithCallback posts the result through a Handler bound to the main Looper, so the
 * ResizeCallback runs on the main thread.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

class ImageResizer {
    private val mainHandler = Handler(Looper.getMainLooper())

    data class ImageSize(
        val width: Int,
        val height: Int,
    )

    private fun resizeOnBackground(
        image: Bitmap,
        ofSize: ImageSize,
        completionHandler: UnaryFunction<in Bitmap, Unit>,
    ) {
        // The handler is invoked on the worker thread, so a caller that updates views must switch
        // to the main thread itself.
        completionHandler.invoke(
            AppHelper.getInstance().fitBitmap(
                image,
                AppHelper.DestinationSize(ofSize.width, ofSize.height)
            )
        )
    }

    fun resizeAsync(
        image: Bitmap,
        ofSize: ImageSize,
        completionHandler: UnaryFunction<in Bitmap, Unit>,
    ) {
        try {
            val mThread = Thread {
                resizeOnBackground(image, ofSize, completionHandler)
            }
            mThread.start()
        } catch (ex: Exception) {
            "AsyncImageLoad" + ex.message
        }
    }


    interface ResizeCallback {
        fun onBitmapReady(bitmap: Bitmap)
    }

    fun resizeAsyncWithCallback(
        image: Bitmap,
        ofSize: ImageSize,
        callback: ResizeCallback?,
    ) {
        Thread {
            resizeAndPost(image, ofSize, callback = callback)
        }.start()
    }

    private fun resizeAndPost(
        image: Bitmap,
        ofSize: ImageSize,
        callback: ResizeCallback?,
    ) {
        val bitmap = AppHelper.getInstance().fitBitmap(
            image,
            AppHelper.DestinationSize(
                ofSize.width,
                ofSize.height
            )
        )

        // Posting to mainHandler moves delivery onto the main thread. With a null callback, the
        // resized bitmap is simply dropped there.
        mainHandler.post {
            deliverBitmap(
                callback = callback,
                resizedBitmap = bitmap,
            )
        }
    }

    private fun deliverBitmap(
        callback: ResizeCallback?,
        resizedBitmap: Bitmap,
    ) {
        callback?.onBitmapReady(resizedBitmap)
    }

}
