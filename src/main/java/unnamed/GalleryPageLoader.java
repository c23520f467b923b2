/*
 * Reads every image path and orientation from the device media store on a background thread,
 * newest first, then decodes thumbnails one at a time in pages of pageSize and hands each to the
 * listener on the main thread. The listener must be an Activity, since it is cast to one for the
 * query, the resources and the tablet check. refreshBatch should run after onPagesLoaded, because
 * page bounds come from paths.size(). Each decode posts back to advanceIndex, which either starts
 * the next decode or marks the page COMPLETED at batchEnd, and loadMore then extends batchEnd by
 * another page.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dradenia.edcontrols.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryPageLoader implements PageSource {

    /**
     * INPROGRESS means a decode chain is running; loadMore only starts a new page from COMPLETED,
     * so it does nothing before the first page ends.
     */
    public static enum LoadState {
        NOT_STARTED,
        INPROGRESS,
        COMPLETED
    }

    public List<String> paths = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public boolean allLoaded = false;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Exclusive index at which the current chain of decodes stops.
     */
    public int batchEnd = 0;
    public ImageListener listener;
    public LoadState state = LoadState.NOT_STARTED;
    public int currentIndex;
    public int pageSize;

    public GalleryPageLoader(ImageListener listener) {
        this.listener = listener;
        initPageSize();
    }

    @Override
    public String getPath(int index) {
        return paths.get(index);
    }

    @Override
    public void refreshBatch() {
        // With 12 paths and pageSize 20, allLoaded is set and batchEnd becomes 12; with 50 paths,
        // batchEnd becomes 20.
        if(paths.size() <= pageSize) {
            allLoaded = true;
        }
        if(paths.size() == pageSize) {
            batchEnd = pageSize;
        } else if(paths.size() < pageSize) {
            batchEnd = paths.size();
        } else if(paths.size() > pageSize) {
            batchEnd = pageSize;
        }
        loadNextPage();
    }

    @Override
    public void loadImagePaths() {
        new Thread(() -> {
            String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
            // Columns are read by position, so index 0 is DATA and index 1 is ORIENTATION,
            // matching the order in proj.
            Cursor cursor = ((Activity)listener).managedQuery( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, "datetaken DESC");

            for(int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                paths.add(cursor.getString(0));
                orientations.add(cursor.getInt(1));
            }
            // Posted only after every row is added, so the listener sees the full lists.
            handler.post(() ->
                listener.onPagesLoaded()
            );
        }).start();
    }

    public final void loadNextPage() {
        if (currentIndex >= paths.size()) {
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = decodeScaled(paths.get(currentIndex), currentIndex, listener.getThumbnailSize(), listener.getThumbnailSize());
            handler.post(() -> {
                listener.onImageDecoded(bitmap, currentIndex);
                advanceIndex();
            });
        }).start();
    }

    /**
     * Runs on the main thread after each decode; with batchEnd 20, decoding index 19 moves
     * currentIndex to 20, sets COMPLETED and stops the chain.
     */
    public final void advanceIndex() {
        currentIndex++;
        if(currentIndex >= paths.size()) {
            allLoaded = true;
            return;
        } else {
            state = LoadState.INPROGRESS;
        }
        if(currentIndex == batchEnd) {
            state = LoadState.COMPLETED;
        } else {
            loadNextPage();
        }
    }

    /**
     * Phones and 7-inch tablets get 20, 9- and 10-inch tablets get 30; any other reported size
     * leaves pageSize unchanged.
     */
    public final void initPageSize() {
        if(!AppUtils.getInstance().isTablet((Activity)listener)) {
            pageSize = 20;
            return;
        }
        if(((Activity)listener).getResources().getInteger(R.integer.device_size_in_inch)==7) {
            pageSize = 20;
            return;
        }
        if(((Activity)listener).getResources().getInteger(R.integer.device_size_in_inch)==9) {
            pageSize = 30;
            return;
        }
        if(((Activity)listener).getResources().getInteger(R.integer.device_size_in_inch)==10) {
            pageSize = 30;
            return;
        }
    }

    @Override
    public void loadMore() {
        if(allLoaded || state.equals(LoadState.INPROGRESS) || currentIndex >= paths.size()) {
            return;
        }
        if(state.equals(LoadState.COMPLETED)) {
            // With currentIndex 20 and pageSize 20, 45 paths give batchEnd 40, while 35 paths give
            // batchEnd 35.
            if (paths.size() == currentIndex + pageSize) {
                batchEnd = paths.size();
            } else if (paths.size() < currentIndex + pageSize) {
                batchEnd = paths.size();
            } else if (paths.size() > currentIndex + pageSize) {
                batchEnd = currentIndex + pageSize;
            }
            loadNextPage();
        }
    }

    public final Bitmap decodeScaled(String path, int index, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions, which the sample size is then computed
        // from.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap =  BitmapFactory.decodeFile(path, options);
        // A nonzero orientation produces a rotated copy, and the unrotated bitmap is recycled.
        if(orientations.get(index) != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientations.get(index));
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
            return rotatedBitmap;
        }
        return bitmap;
    }

    public final int calculateSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        // For a 4000x3000 image and a 200x200 target, the halves are 2000x1500, and the loop
        // doubles through 2, 4 and 8, stopping when 1500/8 = 187 drops below 200, so the image is
        // decoded at 500x375.
        if (height > reqHeight || width > reqWidth) {

            // Largest power of two that keeps both half dimensions at or above the requested size
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            try {
                while ((halfHeight / sampleSize) >= reqHeight && (halfWidth / sampleSize) >= reqWidth) {
                    sampleSize *= 2;
                }
            } catch(Exception e) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    @Override
    public void requestImage(String path) {
        new Thread(() -> {
            // The position of the path in paths is found so its orientation can be applied, and
            // the image is decoded within a 1024x768 bound instead of the thumbnail size.
            Bitmap bitmap = decodeScaled(path, paths.indexOf(path), 1024, 768);
            handler.post(() -> {
               listener.onImageReady(bitmap);
            });
        }).start();
    }
}
