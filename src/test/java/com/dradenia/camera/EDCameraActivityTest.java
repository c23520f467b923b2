/*
 * Checks that the camera activity starts an image-capture intent for a result during setup. Once
 * that intent returns a bitmap in its data extra, the activity should queue one image attachment
 * and finish.
 */
package com.dradenia.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AttachmentStore;

/** The camera is a device: the capture intent's result stands in for the photo taken. */
@RunWith(RobolectricTestRunner.class)
public class EDCameraActivityTest {
    @Test
    public void aCapturedPhotoWaitsAsAnImageAttachment() {
        // pendingAttachments is static, so it is cleared to make the size check count only this
        // capture.
        AttachmentStore.pendingAttachments.clear();
        EDCameraActivity camera = Robolectric.buildActivity(EDCameraActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(camera);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // receiveResult delivers RESULT_OK with the 4 x 3 bitmap under data, the extra the capture
        // intent's thumbnail uses.
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        assertEquals(1, AttachmentStore.pendingAttachments.size());
        assertEquals("image", AttachmentStore.pendingAttachments.get(0).getAttachmentType());
        assertTrue(camera.isFinishing());
    }
}
