/*
 * Builds three PNG files, each 20 pixels high and 30, 31 or 32 pixels wide, and lists their paths
 * in a cursor that MediaStoreStandIn returns for every query under the "media" authority. It then
 * opens EdPhotoGalleryActivity, taps the second grid item and checks that exactly one image
 * attachment, 31 pixels wide, is pending and is also in the attachment list.
 */
package com.dradenia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AttachmentStore;
import unnamed.SyncedProject;

/** The device's photos (a MediaStore stand-in over three image files), decoded by the host's native graphics; a tapped one waits as an attachment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EdPhotoGalleryActivityTest {
    /**
     * Shared by the provider and the test. Each row pairs a file path under "_data" with an
     * orientation of 0, and rows are only ever appended.
     */
    static final MatrixCursor photos = new MatrixCursor(new String[]{"_data", "orientation"});

    /**
     * Every query returns the same cursor, whatever its URI, projection, selection or sort. Insert
     * returns null and delete and update report zero rows.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return photos; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aTappedPhotoBecomesAnImageAttachment() throws Exception {
        // The loop runs for widths 30, 31 and 32, so the row at position 1 is the 31-pixel file
        // that the width assertion expects.
        for (int width = 30; width <= 32; width++) {
            File file = File.createTempFile("photo", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.addRow(new Object[]{file.getPath(), 0});
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Cleared first so that the count of one reflects only the tap below.
        AttachmentStore.pendingAttachments.clear();

        EdPhotoGalleryActivity gallery = Robolectric.buildActivity(EdPhotoGalleryActivity.class).setup().visible().get();
        RecyclerView grid = gallery.findViewById(R.id.activity_custom_gallery_photo_recyclerView);
        // The wait also covers the view holder because findViewHolderForAdapterPosition returns
        // null until position 1 is laid out, and the click below needs it.
        SyncedProject.until(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        SyncedProject.until(gallery::isFinishing);

        assertEquals(1, AttachmentStore.pendingAttachments.size());
        assertEquals("image", AttachmentStore.pendingAttachments.get(0).getAttachmentType());
        assertEquals(31, AttachmentStore.pendingAttachments.get(0).getPhotoBitmap().getWidth());
        assertTrue(AttachmentStore.attachments.contains(AttachmentStore.pendingAttachments.get(0)));
    }
}
