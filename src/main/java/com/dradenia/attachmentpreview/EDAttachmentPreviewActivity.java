package com.dradenia.attachmentpreview;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.edcontrols.R;

import unnamed.AttachmentPagerAdapter;
import unnamed.AttachmentStore;

/** Pages through the attachments in AttachmentStore.attachments from "SelectedAttachmentPosition". */
public class EDAttachmentPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_preview);
        ViewPager pager = findViewById(R.id.attachment_preview_viewPager);
        pager.setAdapter(new AttachmentPagerAdapter(this, AttachmentStore.attachments));
        pager.setCurrentItem(getIntent().getIntExtra("SelectedAttachmentPosition", 0));
    }
}
