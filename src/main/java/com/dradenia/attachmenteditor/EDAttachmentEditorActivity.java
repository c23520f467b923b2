package com.dradenia.attachmenteditor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.edcontrols.R;

import unnamed.AttachmentViewerFragment;

/**
 * Edits the photos in AttachmentStore.attachments, starting at "selectedAttachmentPosition":
 * AttachmentViewerFragment with its PhotoEditFragment slide show; "save" keeps the edits.
 */
public class EDAttachmentEditorActivity extends BaseActivity {
    private AttachmentViewerFragment viewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        viewer = new AttachmentViewerFragment();
        viewer.currentIndex = getIntent().getIntExtra("selectedAttachmentPosition", 0);
        getSupportFragmentManager().beginTransaction().replace(R.id.ticket_detail_container, viewer).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ticket_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_ticket) {
            viewer.resumeSlideShow();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
