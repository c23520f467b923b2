/*
 * Adapts one RecyclerView to two different lists, and whether fragment is null picks the list
 * every time rows are created, bound or counted. The fragment constructor leaves context, listener
 * and items null and reads each item from the static AttachmentStore.attachments list, with
 * selectedPosition marking the highlighted thumbnail. The other constructor leaves fragment null
 * and reads the items it was given. Both modes share one holder class, and each of its two
 * constructors fills only its own group of view fields, leaving the other group null. Tapping an
 * audit row refills AttachmentStore.attachments from items before the listener is called, and
 * tapping a thumbnail moves the fragment's index and the highlight together.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.dradenia.edcontrols.R;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Thumbnail strip adapter of the attachment viewer (built with the fragment; items come from the
 * static AttachmentStore list), or the audit attachment list (built with a context, a listener and
 * its items: each a resized photo or a document icon with its name, a date header only where the
 * date changes).
 */
public class AttachmentAdapter2 extends RecyclerView.Adapter<AttachmentAdapter2.AttachmentViewHolder> {


    /**
     * Index of the highlighted thumbnail. It starts at 0, so the first thumbnail gets the margin
     * until a selection is set. Only setSelectedPosition and updateSelectedPosition write it.
     */
    public int selectedPosition;
    /**
     * Set only by the first constructor. When it is null, onCreateViewHolder, onBindViewHolder and
     * getItemCount all take their audit paths.
     */
    public AttachmentViewerFragment fragment;

    public AttachmentAdapter2(AttachmentViewerFragment fragment) {
        this.fragment = fragment;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Every row is rebound because two rows change: the newly selected thumbnail gains its
        // margin and the old one loses it.
        notifyDataSetChanged();
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An adapter without a fragment builds audit rows from a different layout and with the
        // audit holder constructor.
        if (fragment == null) return onCreateAuditViewHolder(parent, viewType);
        View itemView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.attachment_list_item, null);
        AttachmentViewHolder holder = new AttachmentViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, final int position) {
        if (fragment == null) {
            onBindAuditViewHolder(holder, position);
            return;
        }
        // Thumbnails are loaded asynchronously at the width and height in the ImageView's layout
        // params. A type other than image or document leaves the view showing whatever the
        // recycled holder last displayed.
        if(AttachmentStore.attachments.get(position).getAttachmentType().equals("image")) {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            BitmapLoader loader = new BitmapLoader();
            loader.load(AttachmentStore.attachments.get(position).getPhotoBitmap(), new BitmapLoader.BitmapSize(params.width, params.height), new BitmapLoader.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // The callback writes to the holder captured at bind time only while that
                    // holder is still bound to the same position.
                    if (holder.getAdapterPosition() == position)
                        holder.imageView.setImageBitmap(bitmap);
                }
            });
        } else if(AttachmentStore.attachments.get(position).getAttachmentType().equals("document")) {
            bindDocumentThumbnail(holder, position);

        }
        // the selected thumbnail gets a margin so that it stands out
        if(selectedPosition == position) {
            // The cast needs the ImageView's parent to be a RelativeLayout, or it throws
            // ClassCastException. All four sides use the same dimension. getDimension returns
            // pixels as a float and the int cast truncates it, so 12.75 becomes 12.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            params.setMargins((int)fragment.getResources().getDimension(R.dimen.attachment_image_highlition_width), (int)fragment.getResources().getDimension(R.dimen.attachment_image_highlition_width),
                    (int)fragment.getResources().getDimension(R.dimen.attachment_image_highlition_width),
                    (int)fragment.getResources().getDimension(R.dimen.attachment_image_highlition_width));
            holder.imageView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            // Margins are reset explicitly because a recycled holder may still carry the highlight
            // from another position.
            params.setMargins(0,0,0,0);
            holder.imageView.setLayoutParams(params);
        }

    }

    /**
     * Picks a built-in icon by document MIME type; an unknown type clears the image.
     */
    public final void bindDocumentThumbnail(final AttachmentViewHolder holder, int position) {
        // A null MIME type throws NullPointerException in this string switch. Each case decodes
        // its drawable again on every bind, because nothing is cached between binds.
        switch (AttachmentStore.attachments.get(position).getDocument().getMimeType()) {
            case "application/pdf":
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
            default:
                holder.imageView.setImageDrawable(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // In audit mode the count comes from items. Otherwise it comes from the shared store, so
        // the count changes whenever that static list changes.
        if (fragment == null) return getAuditItemCount();
        return AttachmentStore.attachments.size();
    }

    /**
     * The class is non-static so its click listeners can reach the adapter's items, listener and
     * fragment. The constructor that is called decides which view fields are set, so a holder only
     * fits the bind path of its own mode.
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;


        public ImageView photoView;
        public ImageView docThumbnail;
        public TextView docNameText;
        public TextView dayText, monthText, yearText;
        public RelativeLayout dateContainer;
        public RelativeLayout photoContainer, docContainer;
        public CardView attachmentCard;


        /** A row of the audit attachment list (the adapter built with a context, a listener and items). */
        public AttachmentViewHolder(@NonNull View itemView, boolean auditRow) {
            super(itemView);
            dateContainer = itemView.findViewById(R.id.audit_attachment_list_item_dateAndTime_container_view);
            attachmentCard = itemView.findViewById(R.id.audit_attachment_list_item_attachmentContainer_view);
            photoContainer = itemView.findViewById(R.id.audit_container_layout_photoTypeAttachmentContainer_view);
            docContainer = itemView.findViewById(R.id.audit_container_layout_docTypeAttachmentContainer_view);
            photoView = itemView.findViewById(R.id.audit_container_layout_photoAttachment_imageView);
            docThumbnail = itemView.findViewById(R.id.audit_container_layout_docAttachmentThumbnail_imageView);
            docNameText = itemView.findViewById(R.id.audit_container_layout_docAttachmentName_textView);
            dayText = itemView.findViewById(R.id.audit_attachment_list_item_day_textView);
            monthText = itemView.findViewById(R.id.audit_attachment_list_item_month_textView);
            yearText = itemView.findViewById(R.id.audit_attachment_list_item_year_textView);
            // The store is refilled with every audit item's attachment in list order. As a result
            // the clicked adapter position points to the same attachment in
            // AttachmentStore.attachments when the listener receives it.
            attachmentCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttachmentStore.attachments.clear();
                    for (AuditListItem item : items)
                        AttachmentStore.attachments.add(item.getAttachment());
                    listener.onAttachmentSelected(getAdapterPosition());
                }
            });
        }

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.attachment_list_item_thumbnail_imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment's index changes first and then the highlight.
                    // notifyDataSetChanged then rebinds every row so the margins follow the new
                    // selection.
                    getFragment(AttachmentAdapter2.this).setCurrentIndex(getAdapterPosition());
                    updateSelectedPosition(getOuterAdapter(), getAdapterPosition());
                    notifyDataSetChanged();
                }
            });

        }

        /**
         * Lets the click listener pass the enclosing adapter to the static updateSelectedPosition.
         */
        final AttachmentAdapter2 getOuterAdapter() {
            return AttachmentAdapter2.this;
        }
    }

    /**
     * Returns null for an adapter built for the audit list.
     */
    public static AttachmentViewerFragment getFragment(AttachmentAdapter2 attachmentAdapter) {
        return attachmentAdapter.fragment;
    }

    /**
     * Only stores the position and returns it. The caller must notify the adapter before the
     * highlight moves on screen.
     */
    public static int updateSelectedPosition(AttachmentAdapter2 attachmentAdapter, int position) {
        attachmentAdapter.selectedPosition = position;
        return attachmentAdapter.selectedPosition;
    }


    /**
     * These three are set only by the audit constructor and stay null in thumbnail mode. They are
     * read only on paths that run when fragment is null.
     */
    public Context context;
    public AttachmentRemovedListener.AttachmentListener listener;
    public List<AuditListItem> items;

    public AttachmentAdapter2(Context context, AttachmentRemovedListener.AttachmentListener listener, List<AuditListItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    /**
     * Defers to the default, which is 0 for every position. Both modes therefore use a single view
     * type, and viewType is never consulted.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public int getAuditItemCount() {
        return items.size();
    }

    /**
     * Inflates against the parent without attaching to it, so the row gets layout params suited to
     * the RecyclerView.
     */
    public AttachmentViewHolder onCreateAuditViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rentView = inflater.inflate(R.layout.audit_attachment_list_item, parent, false);
        return new AttachmentViewHolder(rentView, true);
    }

    public void onBindAuditViewHolder(@NonNull final AttachmentViewHolder holder, final int position) {
        // The date header is set first so it is correct for any attachment type, including types
        // that neither branch below handles.
        bindDateParts(holder, position);
        if (items.get(position).getAttachment().getAttachmentType().equals("image")) {
            holder.photoContainer.setVisibility(View.VISIBLE);
            holder.docContainer.setVisibility(View.GONE);
            // The resize target is the container's layout-param size, not the ImageView's own
            // size.
            ViewGroup.LayoutParams parentParams = holder.photoContainer.getLayoutParams();
            ImageResizer imageResizer = new ImageResizer();
            // The resized bitmap arrives later through the callback. A row that has been rebound
            // to another position meanwhile ignores it.
            imageResizer.resizeAsyncWithCallback(items.get(position).getAttachment().getPhotoBitmap(),
            new ImageResizer.ImageSize(parentParams.width, parentParams.height),
            new ImageResizer.ResizeCallback() {
                @Override
                public void onBitmapReady(Bitmap resizedBitmap) {
                    if (holder.getAdapterPosition() == position)
                        holder.photoView.setImageBitmap(resizedBitmap);
                }
            });
        } else if (items.get(position).getAttachment().getAttachmentType().equals("document")) {
            // Containers are toggled both ways on each bind because recycled rows keep the
            // visibility of their previous item. Any other type leaves both containers as they
            // were.
            holder.photoContainer.setVisibility(View.GONE);
            holder.docContainer.setVisibility(View.VISIBLE);
            bindAuditDocumentThumbnail(holder, position);
        }
    }

    public final void bindDateParts(final AttachmentViewHolder holder, final int position) {
        // The date must split on single spaces into at least three parts, read as day, month and
        // year. Fewer parts throw ArrayIndexOutOfBoundsException, and any extra parts are ignored.
        String [] parts = items.get(position).getDate().split(" ");
        holder.dayText.setText(parts[0]);
        holder.monthText.setText(parts[1]);
        holder.yearText.setText(parts[2]);

        // The header shows on the first row and wherever the date string differs from the row
        // above, ignoring case. For dates A, A, B the header is shown, hidden, shown. Equal dates
        // are grouped under one header only when they are adjacent in items.
        if (position == 0)
            holder.dateContainer.setVisibility(View.VISIBLE);
        else if (!items.get(position).getDate().equalsIgnoreCase(items.get(position - 1).getDate()))
            holder.dateContainer.setVisibility(View.VISIBLE);
        else
            holder.dateContainer.setVisibility(View.GONE);
    }

    public final void bindAuditDocumentThumbnail(final AttachmentViewHolder holder, final int position) {
        String mimeType = items.get(position).getAttachment().getDocument().getMimeType();
        // Maps the MIME type to an icon index. Unknown types keep -1 and clear the thumbnail, and a
        // null MIME type throws NullPointerException in the string switch.
        int docVersion = -1;
        switch (mimeType) {
            case "application/pdf":
                docVersion = 0;
                break;
            case "application/msword":
                docVersion = 1;
                break;
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                docVersion = 2;
                break;
            case "application/vnd.ms-excel":
                docVersion = 3;
                break;
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                docVersion = 4;
                break;
        }

        // The index from the first switch selects a drawable to decode. Index -1 falls through to
        // the default branch.
        switch (docVersion) {
            case 0:
                WeakReference<Bitmap> pdfThumbnailRef = new WeakReference<>(BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf));
                holder.docThumbnail.setImageBitmap(pdfThumbnailRef.get());
                break;
            case 1:
                WeakReference<Bitmap> docThumbnailRef = new WeakReference<>(BitmapFactory.decodeResource(context.getResources(), R.drawable.doc));
                holder.docThumbnail.setImageBitmap(docThumbnailRef.get());
                break;
            case 2:
                WeakReference<Bitmap> docxThumbnailRef = new WeakReference<>(BitmapFactory.decodeResource(context.getResources(), R.drawable.docx));
                holder.docThumbnail.setImageBitmap(docxThumbnailRef.get());
                break;
            case 3:
                WeakReference<Bitmap> xlsThumbnailRef = new WeakReference<>(BitmapFactory.decodeResource(context.getResources(), R.drawable.xls));
                holder.docThumbnail.setImageBitmap(xlsThumbnailRef.get());
                break;
            case 4:
                WeakReference<Bitmap> xlsxThumbnailRef = new WeakReference<>(BitmapFactory.decodeResource(context.getResources(), R.drawable.xlsx));
                holder.docThumbnail.setImageBitmap(xlsxThumbnailRef.get());
                break;
            default:
                holder.docThumbnail.setImageDrawable(null);
                break;
        }

        // A name containing a hyphen is cut at its last hyphen, so report-final-7 is shown as
        // report-final. A name without a hyphen is kept whole. In both cases the extension that
        // AppUtils returns for the MIME type is appended.
        if (items.get(position).getAttachment().getDocument().getDocName().contains("-")) {
            String docName = items.get(position).getAttachment().getDocument().getDocName().substring(0, items.get(position).getAttachment().getDocument().getDocName().lastIndexOf('-'));
            String docType = AppUtils.getInstance().
                    getExtensionForMimeType(items.get(position).getAttachment().getDocument().getMimeType());
            holder.docNameText.setText(docName + docType);
        } else {
            String docName = items.get(position).getAttachment().getDocument().getDocName();
            String docType = AppUtils.getInstance().
                    getExtensionForMimeType(items.get(position).getAttachment().getDocument().getMimeType());
            holder.docNameText.setText(docName + docType);
        }
    }
}
