package unnamed;

import android.graphics.Bitmap;

/**
 * Fits a bitmap to the size of the view that shows it.
 */
public class BitmapLoader {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public static class BitmapSize {
        public final int width, height;

        public BitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** A size that is not positive (wrap or match parent) keeps the bitmap as it is. */
    public void load(Bitmap bitmap, BitmapSize size, BitmapCallback callback) {
        // size must not be null. Only a positive width and height trigger scaling.
        if (bitmap != null && size.width > 0 && size.height > 0) {
            // Stretches to exactly width by height without keeping the aspect ratio; filtering
            // smooths the result.
            bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
        }
        // Runs synchronously on the caller's thread, with a null bitmap too.
        callback.onBitmapReady(bitmap);
    }
}
