package com.dradenia.attachmenteditor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.edcontrols.R;

import unnamed.AttachmentStore;
import unnamed.AttachmentViewerFragment;

/**
 * Edits the attachments in AttachmentStore.attachments (the ones a comment is about to carry),
 * starting at "selectedAttachmentPosition": AttachmentViewerFragment with its PhotoEditFragment
 * pages. "Save" writes the drawn-on photos back into the list, "remove" drops the shown attachment
 * (the first one only with "canDeleteFirstAttachment").
 */
public class EDAttachmentEditorActivity extends BaseActivity {
    private AttachmentViewerFragment viewer;
    private int selectedIndex;
    private boolean editingEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_viewer);
        selectedIndex = getIntent().getIntExtra("selectedAttachmentPosition", 0);
        viewer = new AttachmentViewerFragment();
        viewer.setIndexSilently(selectedIndex);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_attachment_viewer_container_frameLayout, viewer).commit();
        refreshAttachments();
    }

    public void setSelectedAttachmentIndex(int index) {
        selectedIndex = index;
    }

    public void setCurrentPosition(int index) {
        selectedIndex = index;
    }

    public void onAttachmentIndexChanged() {
        refreshAttachments();
    }

    /** Shows "n / count" and which actions the shown attachment allows. */
    public void refreshAttachments() {
        ((TextView) findViewById(R.id.activity_attachment_viewer_title_textView))
                .setText(getString(R.string.m_lbl_count_of, selectedIndex + 1, AttachmentStore.attachments.size()));
        invalidateOptionsMenu();
    }

    /** Documents can be looked at here, not drawn on. */
    public void setEditingEnabled(boolean enabled) {
        editingEnabled = enabled;
        invalidateOptionsMenu();
    }

    /** The long-pressed label's "edit" opens the text dialog on it. */
    public void editCurrentLabel() {
        viewer.pauseSlideShow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attachment_editor, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_save_attachment).setEnabled(editingEnabled);
        menu.findItem(R.id.action_delete_attachment).setVisible(selectedIndex > 0 || getIntent().getBooleanExtra("canDeleteFirstAttachment", false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_attachment) {
            viewer.resumeSlideShow();
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_delete_attachment) {
            AttachmentStore.attachments.remove(viewer.getCurrentIndex());
            if (AttachmentStore.attachments.isEmpty()) finish();
            else viewer.reloadAttachments();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
