package com.dradenia.projectdetail.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.attachmentpreview.EDAttachmentPreviewActivity;
import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.edcontrols.R;

import unnamed.AttachmentRemovedListener;
import unnamed.TicketTimelineLoader;
import unnamed.TimelineAdapter;

/**
 * The history of a ticket or an audit ("DOCUMENT_ID" in the project database "DATABASE_ID"):
 * its operations as timeline entries, read by TicketTimelineLoader off the main thread.
 */
public class EDTimelineActivity extends BaseActivity implements AttachmentRemovedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        RecyclerView list = findViewById(R.id.timeline_recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));

        TicketTimelineLoader loader = new TicketTimelineLoader(null);
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            loader.initialize(getIntent().getStringExtra("DOCUMENT_ID"), getIntent().getStringExtra("DATABASE_ID"), this);
            loader.buildTimelines(false);
            handler.post(() -> list.setAdapter(new TimelineAdapter(this, this, loader.getTimelines())));
        }).start();
    }

    @Override
    public void showAttachmentPreview(int position) {
        startActivity(new Intent(this, EDAttachmentPreviewActivity.class).putExtra("SelectedAttachmentPosition", position));
    }
}
