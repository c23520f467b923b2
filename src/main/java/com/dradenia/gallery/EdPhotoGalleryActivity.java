package com.dradenia.gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.BaseActivity;
import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttachmentStore;
import unnamed.GalleryPageLoader;
import unnamed.ImageListener;

/**
 * The device's photos, newest first, as a grid of thumbnails loaded a page at a time by
 * GalleryPageLoader; a tapped photo is decoded and left in AttachmentStore for the screen that
 * opened the gallery.
 */
public class EdPhotoGalleryActivity extends BaseActivity implements ImageListener {
    private GalleryPageLoader loader;
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private RecyclerView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gallery);
        grid = findViewById(R.id.activity_custom_gallery_photo_recyclerView);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(new ThumbnailAdapter());
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (!view.canScrollVertically(1)) loader.loadMore();
            }
        });
        loader = new GalleryPageLoader(this);
        loader.loadImagePaths();
    }

    @Override
    public int getThumbnailSize() {
        return getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public void onPagesLoaded() {
        loader.refreshBatch();
    }

    @Override
    public void onImageDecoded(Bitmap bitmap, int index) {
        thumbnails.add(bitmap);
        grid.getAdapter().notifyItemInserted(index);
    }

    @Override
    public void onImageReady(Bitmap bitmap) {
        if (bitmap != null) AttachmentStore.attachmentList.add(new EDAttachment("image", "cloud", bitmap));
        finish();
    }

    private class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(getThumbnailSize(), getThumbnailSize()));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(thumbnails.get(position));
            holder.itemView.setOnClickListener(v -> loader.requestImage(loader.getPath(holder.getAdapterPosition())));
        }

        @Override
        public int getItemCount() {
            return thumbnails.size();
        }
    }
}
