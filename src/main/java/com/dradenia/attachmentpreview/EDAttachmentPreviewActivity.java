package com.dradenia.attachmentpreview;

import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.edcontrols.R;

import unnamed.AttachmentPagerAdapter;
import unnamed.AttachmentStore;

/**
 * Pages through the attachments in AttachmentStore.attachments from "SelectedAttachmentPosition",
 * showing "n / count"; a page left behind loses its zoom.
 */
public class EDAttachmentPreviewActivity extends BaseActivity {
    private ViewPager pager;
    private AttachmentPagerAdapter adapter;
    private int shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_preview);
        pager = findViewById(R.id.activity_attachmentSlideShow_viewpager);
        adapter = new AttachmentPagerAdapter(this, AttachmentStore.attachments);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.resetZoom(pager.findViewWithTag(shown));
                showCount(position);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("SelectedAttachmentPosition", 0));
        showCount(pager.getCurrentItem());
    }

    /** The list was handed over for this preview only: the screen below must not take it for new attachments. */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) AttachmentStore.attachments.clear();
    }

    private void showCount(int position) {
        shown = position;
        ((TextView) findViewById(R.id.activity_attachmentSlideShow_count_textView))
                .setText(getString(R.string.m_lbl_count_of, position + 1, adapter.getCount()));
    }
}
