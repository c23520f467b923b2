package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;

import java.lang.ref.WeakReference;

/**
 * Thumbnail strip adapter; items come from the static AttachmentStore list, not from data held by
 * the adapter.
 */
public class AttachmentAdapter2 extends RecyclerView.Adapter<AttachmentAdapter2.AttachmentViewHolder> {

    /**
     * Index of the highlighted thumbnail; matched against bind positions.
     */
    public int selectedPosition;
    public AttachmentViewerFragment fragment;

    public AttachmentAdapter2(AttachmentViewerFragment fragment) {
        this.fragment = fragment;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Full refresh so the old and the new selection both redraw their margins.
        notifyDataSetChanged();
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params come from the item root, not the
        // RecyclerView.
        View itemView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.attachment_list_item, null);
        AttachmentViewHolder holder = new AttachmentViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, final int position) {
        // Only "image" and "document" types get a picture; other types keep whatever the recycled
        // view showed before.
        if(AttachmentStore.attachments.get(position).getAttachmentType().equals("image")) {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            BitmapLoader loader = new BitmapLoader();
            // Target size is the view's layout width and height, which may be negative match or
            // wrap constants rather than pixels.
            loader.load(AttachmentStore.attachments.get(position).getPhotoBitmap(), new BitmapLoader.BitmapSize(params.width, params.height), new BitmapLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // The callback writes to the holder captured at bind time; if it fires after
                    // the holder is reused, the image lands on another position.
                    holder.imageView.setImageBitmap(bitmap);
                }
            });
        } else if(AttachmentStore.attachments.get(position).getAttachmentType().equals("document")) {
            bindDocumentThumbnail(holder, position);

        }
        // the selected thumbnail gets a margin so that it stands out
        if(selectedPosition == position) {
            // The cast assumes the thumbnail's parent in the item layout is a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            params.setMargins((int)fragment.getResources().getDimension(R.dimen.attachment_image_highlition_width), (int)fragment.getResources().getDimension(R.dimen.attachment_image_highlition_width),
                    (int)fragment.getResources().getDimension(R.dimen.attachment_image_highlition_width),
                    (int)fragment.getResources().getDimension(R.dimen.attachment_image_highlition_width));
            holder.imageView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            // Margins are reset on every unselected bind, because recycled views may still carry a
            // highlight.
            params.setMargins(0,0,0,0);
            holder.imageView.setLayoutParams(params);
        }

    }

    /**
     * Picks a built-in icon by document MIME type; an unknown type leaves the image unchanged.
     */
    public final void bindDocumentThumbnail(final AttachmentViewHolder holder, int position) {
        switch (AttachmentStore.attachments.get(position).getDocument().getMimeType()) {
            case "application/pdf":
                // The bitmap is passed on right after decoding, so the ImageView's strong
                // reference keeps it alive.
                WeakReference<Bitmap> imageWeakReference = new WeakReference<>(BitmapFactory.decodeResource(fragment.getResources(), R.drawable.pdf));
                holder.imageView.setImageBitmap(imageWeakReference.get());
                break;
            case "application/msword":
                WeakReference<Bitmap> imageWeakReference2 = new WeakReference<>(BitmapFactory.decodeResource(fragment.getResources(), R.drawable.doc));
                holder.imageView.setImageBitmap(imageWeakReference2.get());
                break;
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                WeakReference<Bitmap> imageWeakReference4 = new WeakReference<>(BitmapFactory.decodeResource(fragment.getResources(), R.drawable.docx));
                holder.imageView.setImageBitmap(imageWeakReference4.get());
                break;
            case "application/vnd.ms-excel":
                WeakReference<Bitmap> imageWeakReference5 = new WeakReference<>(BitmapFactory.decodeResource(fragment.getResources(), R.drawable.xls));
                holder.imageView.setImageBitmap(imageWeakReference5.get());
                break;
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                WeakReference<Bitmap> imageWeakReference6 = new WeakReference<>(BitmapFactory.decodeResource(fragment.getResources(), R.drawable.xlsx));
                holder.imageView.setImageBitmap(imageWeakReference6.get());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Count is read from the shared store each time, so changes to the store need a notify
        // call to stay consistent.
        return AttachmentStore.attachments.size();
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.attachment_list_item_thumbnail_imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // g() supplies the clicked position to both the fragment and the selection.
                    getFragment(AttachmentAdapter2.this).onAttachmentSelected(getAdapterPosition());
                    updateSelectedPosition(getOuterAdapter(), getAdapterPosition());
                    // Redraws the whole list so the previous highlight is cleared.
                    notifyDataSetChanged();
                }
            });

        }

        final AttachmentAdapter2 getOuterAdapter() {
            return AttachmentAdapter2.this;
        }
    }

    public static AttachmentViewerFragment getFragment(AttachmentAdapter2 attachmentAdapter) {
        return attachmentAdapter.fragment;
    }

    /**
     * Sets the selection without notifying; the caller must refresh the views.
     */
    public static int updateSelectedPosition(AttachmentAdapter2 attachmentAdapter, int position) {
        attachmentAdapter.selectedPosition = position;
        return attachmentAdapter.selectedPosition;
    }

}
