package com.dradenia.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.model.EDAttachment;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.AttachmentStore;

/**
 * Picks an image from the device's gallery and leaves it in AttachmentStore.pendingAttachments for
 * the screen that opened it.
 */
public class EdPhotoGalleryActivity extends BaseActivity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                if (AttachmentStore.pendingAttachments == null)
                    AttachmentStore.pendingAttachments = new ArrayList<>();
                AttachmentStore.pendingAttachments.add(new EDAttachment("image", "cloud", image));
            } catch (IOException e) {
                Toast.makeText(this, "Unable to attach file", Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }
}
