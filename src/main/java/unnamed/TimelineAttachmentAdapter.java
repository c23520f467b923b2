/*
 * Shows a list of attachments in a RecyclerView, one card per entry. onBindViewHolder picks the
 * row layout from the attachment type. Images are resized outside the bind call and set through a
 * callback. Documents get a fixed icon for their MIME type and a shortened file name from
 * bindDocumentThumbnail. The adapter keeps the list it was given rather than a copy, and a tap on
 * a row pushes that list into AttachmentStore before asking the listener to preview the tapped
 * position.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;

import java.lang.ref.WeakReference;
import java.util.List;

public class TimelineAttachmentAdapter extends RecyclerView.Adapter<TimelineAttachmentAdapter.AttachmentViewHolder> {

    public Activity activity;
    public AttachmentRemovedListener listener;
    public List<EDAttachment> attachments;

    public TimelineAttachmentAdapter(Activity activity, AttachmentRemovedListener listener, List<EDAttachment> attachments) {
        this.activity = activity;
        this.listener = listener;
        this.attachments = attachments;
    }


    @Override
    public int getItemCount() {
        // Null entries are counted as rows even though onBindViewHolder leaves them unbound.
        return this.attachments.size();
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, int position) {
        // A recycled holder bound to a null entry keeps whatever it showed before.
        if (this.attachments.get(position) != null) {
            // Any type other than "image" or "document" likewise leaves the holder as it was, and
            // a null type throws here.
            if (this.attachments.get(position).getAttachmentType().equals("image")) {
                holder.photoContainer.setVisibility(View.VISIBLE);
                holder.documentContainer.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = holder.photoView.getLayoutParams();
                ImageResizer.ImageSize imageSize = new ImageResizer.ImageSize(lp.width, lp.height);
                final EDAttachment boundAttachment = this.attachments.get(position);
                // Clearing the old bitmap and tagging the view with this attachment lets the
                // callback below recognise stale results when the holder is recycled before
                // resizing ends.
                holder.photoView.setImageDrawable(null);
                holder.photoView.setTag(boundAttachment);
                new ImageResizer().resizeAsyncWithCallback(boundAttachment.getPhotoBitmap(), imageSize, new ImageResizer.ResizeCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        // Identity check: if the holder has since been bound to another
                        // attachment, the tag differs and this bitmap is dropped.
                        if (holder.photoView.getTag() == boundAttachment) {
                            holder.photoView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else if (this.attachments.get(position).getAttachmentType().equals("document")) {
                holder.photoContainer.setVisibility(View.GONE);
                holder.documentContainer.setVisibility(View.VISIBLE);
                bindDocumentThumbnail(holder, position);
            }
        }
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.timeline_attachment_list_item, parent, false);
        return new AttachmentViewHolder(v);
    }

    public final void bindDocumentThumbnail(AttachmentViewHolder holder, int position) {
        // A MIME type outside these five cases leaves thumbView with its previous image, and a
        // null MIME type throws.
        switch (this.attachments.get(position).getDocument().getMimeType()) {
            case "application/pdf": {
                WeakReference<Bitmap> weakRef = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pdf));
                holder.thumbView.setImageBitmap(weakRef.get());
                break;
            }
            case "application/msword": {
                WeakReference<Bitmap> weakRef = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.doc));
                holder.thumbView.setImageBitmap(weakRef.get());
                break;
            }
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document": {
                WeakReference<Bitmap> weakRef = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.docx));
                holder.thumbView.setImageBitmap(weakRef.get());
                break;
            }
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet": {
                WeakReference<Bitmap> weakRef = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.xlsx));
                holder.thumbView.setImageBitmap(weakRef.get());
                break;
            }
            case "application/vnd.ms-excel": {
                WeakReference<Bitmap> weakRef = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.xls));
                holder.thumbView.setImageBitmap(weakRef.get());
                break;
            }
        }

        // Names containing a hyphen lose everything from the last hyphen on and get the extension
        // mapped from the MIME type, so "q1-report-v2" becomes "q1-report" followed by that
        // extension; other names are shown unchanged.
        if (this.attachments.get(position).getDocument().getDocName().contains("-")) {
            String s = this.attachments.get(position).getDocument().getDocName().
                    substring(0, this.attachments.get(position).getDocument().getDocName().lastIndexOf('-'));
            holder.nameView.setText(s + AppUtils.getInstance().getExtensionForMimeType(this.attachments.get(position).getDocument().getMimeType()));
        } else {
            holder.nameView.setText(this.attachments.get(position).getDocument().getDocName());
        }

    }

    /**
     * Non-static inner class, so it reads the adapter's attachments and listener directly.
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView photoContainer;
        public ImageView photoView;

        public RelativeLayout documentContainer;
        public ImageView thumbView;
        public TextView nameView;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            photoContainer = itemView.findViewById(R.id.timeline_attachment_list_item_attachmentTypePhoto_container);
            photoView = itemView.findViewById(R.id.timeline_attachment_list_item_imageView);

            documentContainer = itemView.findViewById(R.id.timeline_attachment_list_item_attachmentTypeDocument_container);
            thumbView = itemView.findViewById(R.id.timeline_attachment_list_item_attachmentThumb_imageView);
            nameView = itemView.findViewById(R.id.timeline_attachment_list_item_attachmentName_imageView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Appends every attachment of this adapter to the shared store on each tap, without
            // clearing the store first.
            AttachmentStore.attachments.addAll(attachments);
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is being removed
            // when tapped.
            listener.showAttachmentPreview(getAdapterPosition());
        }
    }
}
