/*
 * Robolectric tests that run the attachment editor with native graphics. They check that a line
 * drawn on a photo ends up in the stored attachment, and that deleting the first attachment
 * follows the opener's permission flag. open seeds the shared AttachmentStore list, starts the
 * activity with the position and permission extras, and waits until the viewer fragment's
 * slideshow pages exist. viewer looks up that fragment by its container, and touch replays pointer
 * events after letting the main looper advance.
 */
package com.dradenia.attachmenteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dradenia.customviews.PhotoEditView;
import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AttachmentStore;
import unnamed.AttachmentViewerFragment;
import unnamed.SyncedProject;

/** The comment's photos in the editor, opened as the ticket screen opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EDAttachmentEditorActivityTest {
    /**
     * A plain 200 x 150 white bitmap, so any drawn pixel differs from the untouched background.
     */
    static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    static EDAttachmentEditorActivity open(int position, boolean canDeleteFirst, EDAttachment... attachments) throws Exception {
        // The store's list is static and would otherwise keep attachments from an earlier test.
        AttachmentStore.attachments.clear();
        for (EDAttachment a : attachments) AttachmentStore.attachments.add(a);
        Intent intent = new Intent().putExtra("selectedAttachmentPosition", position).putExtra("canDeleteFirstAttachment", canDeleteFirst);
        ActivityController<EDAttachmentEditorActivity> c = Robolectric.buildActivity(EDAttachmentEditorActivity.class, intent).setup().visible();
        // Polling keeps the tests from reaching for pages that do not yet exist right after setup.
        SyncedProject.until(() -> viewer(c.get()) != null && viewer(c.get()).slideShow != null && viewer(c.get()).slideShow.pages != null);
        return c.get();
    }

    static AttachmentViewerFragment viewer(EDAttachmentEditorActivity editor) {
        return (AttachmentViewerFragment) editor.getSupportFragmentManager().findFragmentById(R.id.activity_attachment_viewer_container_frameLayout);
    }

    static void touch(PhotoEditView view, int action, float x, float y) {
        // Advancing the main looper by 10 ms before each event lets queued work run and spaces the
        // events out in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void aLineDrawnOnThePhotoIsSavedIntoTheAttachment() throws Exception {
        EDAttachment attachment = new EDAttachment("image", "cloud", photo());
        Bitmap before = attachment.getPhotoBitmap();
        EDAttachmentEditorActivity editor = open(0, true, attachment);
        PhotoEditView page = viewer(editor).slideShow.pages.get(0).getView();
        SyncedProject.until(() -> page.drawingCanvas != null);
        touch(page, MotionEvent.ACTION_DOWN, 10, 75);
        // Moves every 10 px from x 20 to x 190 at y 75 trace a horizontal stroke across the
        // photo's middle row.
        for (int x = 20; x <= 190; x += 10) touch(page, MotionEvent.ACTION_MOVE, x, 75);
        touch(page, MotionEvent.ACTION_UP, 190, 75);

        shadowOf(editor).clickMenuItem(R.id.action_save_attachment);

        assertTrue(editor.isFinishing());
        Bitmap after = AttachmentStore.attachments.get(0).getPhotoBitmap();
        // A different bitmap object shows that saving replaced the photo rather than leaving the
        // original in place.
        assertNotSame(before, after);
        // Pixel (100, 75) lies on the stroke and must be red, while (100, 20) is well above it and
        // must stay white.
        assertEquals(Color.RED, after.getPixel(100, 75));
        assertEquals(Color.WHITE, after.getPixel(100, 20));
    }

    @Test
    public void theFirstAttachmentIsRemovedOnlyWhenTheOpenerAllowsIt() throws Exception {
        // Two attachments, opened at position 1, with deletion of the first one forbidden.
        EDAttachmentEditorActivity editor = open(1, false, new EDAttachment("image", "cloud", photo()), new EDAttachment("image", "cloud", photo()));
        shadowOf(editor).clickMenuItem(R.id.action_delete_attachment);
        // Deleting at position 1 leaves one attachment, so the title reads 1 / 1.
        assertEquals(1, AttachmentStore.attachments.size());
        TextView title = editor.findViewById(R.id.activity_attachment_viewer_title_textView);
        assertEquals("1 / 1", title.getText().toString());
        // The PopupMenu only supplies an empty Menu for the options to be inflated into, so their
        // visibility can be read directly.
        Menu menu = new PopupMenu(editor, title).getMenu();
        editor.onCreateOptionsMenu(menu);
        editor.onPrepareOptionsMenu(menu);
        // With only the first attachment left and canDeleteFirst false, the delete item is hidden.
        assertFalse(menu.findItem(R.id.action_delete_attachment).isVisible());
    }
}
