package unnamed;

import android.graphics.Bitmap;

/** The gallery screen a PageSource reports to (GalleryPageLoader needs it to be an Activity). */
public interface ImageListener {
    int getThumbnailSize();

    /** The thumbnail of the image at index is decoded. */
    void onImageDecoded(Bitmap bitmap, int index);

    /** The image asked for with requestImage is decoded. */
    void onImageReady(Bitmap bitmap);

    /** All image paths are known. */
    void onPagesLoaded();
}
