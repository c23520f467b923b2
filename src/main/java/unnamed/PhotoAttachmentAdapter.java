/*
 * Shows a list of EDAttachment items in a RecyclerView, each as an image thumbnail or a document
 * row with an icon and a name. Binding branches on the attachment type string. Images are resized
 * off the UI path and set through a callback that ignores results for a holder that has since been
 * rebound. Documents go through bindDocument, which picks the icon from the MIME type. A tap
 * copies the whole list into the shared AttachmentStore before asking the listener to preview the
 * tapped position.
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

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoAttachmentAdapter extends RecyclerView.Adapter<PhotoAttachmentAdapter.AttachmentViewHolder> {

    public Activity activity;
    public List<EDAttachment> attachments;
    public AttachmentRemovedListener listener;

    public PhotoAttachmentAdapter(Activity activity,
                                  AttachmentRemovedListener listener,
                                  List<EDAttachment> attachments) {

        this.activity = activity;
        this.listener = listener;
        this.attachments = attachments;

    }

    @Override
    public int getItemCount() {
        // The list is used directly, so changes to the caller's list show up after the adapter is
        // notified.
        return attachments.size();
    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, int position) {


        // The thumbnail is tagged with the bound attachment so a late resize result for an
        // earlier item is not shown in a recycled holder.
        final EDAttachment boundAttachment = attachments.get(position);
        holder.thumbnail.setTag(boundAttachment);

        //if attachment is an image
       if(attachments.get(position).getAttachmentType().equals("image")){

            // Each holder can be recycled between kinds, so both visibilities are set on every
            // bind; types other than image or document change neither.
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.documentContainer.setVisibility(View.GONE);

            // The thumbnail's layout width and height serve as the resize target size.
            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();

           new ImageResizer().resizeAsyncWithCallback(attachments.get(position).getPhotoBitmap(),
                    new ImageResizer.ImageSize(layoutParams.width, layoutParams.height),
                    new ImageResizer.ResizeCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            // The tag is compared by identity; a mismatch means the holder now
                            // shows a different item, so the bitmap is dropped.
                            if (holder.thumbnail.getTag() != boundAttachment) {
                                return;
                            }
                            holder.thumbnail.setImageBitmap(bitmap);
                            holder.thumbnail.setAdjustViewBounds(true);
                        }


            });
        }

        // if attachment is a document
        else if(attachments.get(position).getAttachmentType().equals("document")){

           holder.thumbnail.setVisibility(View.GONE);
           holder.documentContainer.setVisibility(View.VISIBLE);

           // Sets the MIME-specific icon and the display name.
           bindDocument(holder, position);

        }

    }




        @Override
        public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // attachToRoot is false because RecyclerView attaches the item view itself.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ticket_photo_list_item, parent, false);

            return new AttachmentViewHolder(view);
        }


        //View holder setup
        public class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            public ImageView thumbnail;
            public RelativeLayout documentContainer;
            public ImageView docIcon;
            public TextView docName;

            /**
             * Views are looked up once per holder and reused across binds.
             */
            public AttachmentViewHolder(View view){
                super(view);

                this.thumbnail = view.findViewById(R.id.ticket_recyclerView_list_item_img);
                this.documentContainer = view.findViewById(R.id.ticket_recyclerView_list_item_attachmentTypeDoc_container);
                this.docIcon = view.findViewById(R.id.ticket_recyclerView_list_item_attachmentTypeThumb_imageView);
                this.docName = view.findViewById(R.id.ticket_recyclerView_list_item_attachmentTypeDocName_imageView);

                // The whole item view, not only the thumbnail, handles taps.
                view.setOnClickListener(this);


            }

            @Override
            public void onClick(View view) {
                // Refills the shared list with the current entries before notifying the listener.
                AttachmentStore.attachments.clear();
                // The preview reads entries from AttachmentStore, so it receives the full list in
                // adapter order and the position passed next indexes into it.
                AttachmentStore.attachments.addAll(attachments);

                // Passes the holder's current adapter position, which stays correct after items
                // move.
                listener.showAttachmentPreview(getAdapterPosition());


            }

        }



    /**
     * Chooses a document icon from the MIME type and builds a display name. A MIME type that
     * matches no case sets no icon.
     */
    public final void bindDocument(AttachmentViewHolder holder, int position){

        switch (attachments.get(position).getDocument().getMimeType()){

            case "application/pdf":

                // The icon resource is decoded again on every bind; the weak reference is read
                // right away while the decoded bitmap is still strongly held.
                WeakReference<Bitmap> icon = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.pdf));
                holder.docIcon.setImageBitmap(icon.get());

                break;

            case "application/msword":

                WeakReference<Bitmap> icon2 = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.doc));
                holder.docIcon.setImageBitmap(icon2.get());

                break;

            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":

                WeakReference<Bitmap> icon3 = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.docx));
                holder.docIcon.setImageBitmap(icon3.get());

                break;

            case "application/vnd.ms-excel":

                WeakReference<Bitmap> icon4 = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.xls));
                holder.docIcon.setImageBitmap(icon4.get());

                break;

            case  "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":

                WeakReference<Bitmap> icon5 = new WeakReference<>(BitmapFactory.decodeResource(activity.getResources(), R.drawable.xlsx));
                holder.docIcon.setImageBitmap(icon5.get());

                break;

        }


        // The name is cut at the last hyphen, so "site-report-7" becomes "site-report", and the
        // extension returned by AppUtils for the MIME type is appended.
        if(attachments.get(position).getDocument().getDocName().contains("-")){

            int lastIndex = attachments.get(position).getDocument().getDocName().lastIndexOf('-');
            String sub = attachments.get(position).getDocument().getDocName().substring(0, lastIndex);

            holder.docName.setText(sub + AppUtils.getInstance().getExtensionForMimeType(attachments.get(position).getDocument().getMimeType()));

        } else {
            // Without a hyphen, the full name is kept and the same extension is appended.
            holder.docName.setText(attachments.get(position).getDocument().getDocName() + AppUtils.getInstance().getExtensionForMimeType(attachments.get(position).getDocument().getMimeType()));
        }



    }

}
