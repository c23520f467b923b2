package com.dradenia.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.model.EDAttachment;

import java.util.ArrayList;

import unnamed.AttachmentStore;

/**
 * Takes a photo with the device camera (the system capture intent) and leaves it in
 * AttachmentStore.pendingAttachments for the screen that opened it.
 */
public class EDCameraActivity extends BaseActivity {
    private static final int CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (photo != null) {
                if (AttachmentStore.pendingAttachments == null)
                    AttachmentStore.pendingAttachments = new ArrayList<>();
                AttachmentStore.pendingAttachments.add(new EDAttachment("image", "cloud", photo));
            }
        }
        finish();
    }
}
