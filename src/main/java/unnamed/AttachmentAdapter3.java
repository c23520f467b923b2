/*
 * Shows a list of attachments as thumbnails and tracks which one is selected. Images are loaded
 * asynchronously at the thumbnail's size, and documents get a fixed icon chosen by MIME type. The
 * selected index lives in `selectedPosition`. It is read by `updateHighlight` on every bind and
 * written either by `setSelectedPosition` or by a click on a row. After a click, the whole list is
 * redrawn so the old and new rows both update, and only then is the listener told the new index.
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

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;

import java.lang.ref.WeakReference;
import java.util.List;

public class AttachmentAdapter3 extends RecyclerView.Adapter <AttachmentAdapter3.AttachmentViewHolder>{

    /**
     * Held by reference rather than copied, so a caller that changes this list must notify the
     * adapter itself.
     */
    public List<EDAttachment> attachments;
    public Context context;
    /**
     * The index of the highlighted row. A value matching no row, such as -1, leaves every row
     * unhighlighted.
     */
    public int selectedPosition;
    public AttachmentEvents.ItemClickListener listener;

    public AttachmentAdapter3(Context context, int selectedPosition, List<EDAttachment> attachments, AttachmentEvents.ItemClickListener listener){
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.attachments = attachments;
        this.listener = listener;


    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Redraws every row because both the previously selected row and the new one need their
     * margins changed.
     */
    public void setSelectedPosition(int selected){
        selectedPosition = selected;
        notifyDataSetChanged();

    }
    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflatedView = LayoutInflater.from(context).inflate(R.layout.attachment_list_item,null);

        return new AttachmentViewHolder(inflatedView);

    }

    @Override
    public void onBindViewHolder(final AttachmentViewHolder holder, final int position) {

        // Tagging the thumbnail with its attachment before the asynchronous load starts lets the
        // callback check that a recycled holder still shows the same item.
        final EDAttachment boundAttachment = attachments.get(position);
        holder.thumbnail.setTag(boundAttachment);
        if(attachments.get(position).getAttachmentType().equals("image")){
            // The layout params' width and height are passed as the target size, so the loaded
            // bitmap is scaled to the thumbnail's configured dimensions.
            ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
            if (attachments.get(position).getPhotoBitmap() != null)
            {
                new BitmapLoader().load(attachments.get(position).getPhotoBitmap(), new BitmapLoader.BitmapSize(params.width,params.height),
                        new BitmapLoader.BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                // The bitmap is only shown if the holder is still bound to the
                                // attachment it was loaded for.
                                if (holder.thumbnail.getTag() == boundAttachment) {
                                    holder.thumbnail.setImageBitmap(bitmap);
                                }
                            }
                        });

            }
            else
            {
                // Clearing the image stops a recycled holder from still showing the previous row's
                // picture.
                holder.thumbnail.setImageDrawable(null);
            }
        }else if(attachments.get(position).getAttachmentType().equals("document")){
            setDocumentIcon(holder, position);
        }
        // Runs on every bind, selected or not, so a recycled row that was highlighted has its
        // margins reset to zero.
        updateHighlight(position,holder);

    }

    // Shows a file type icon matching the document's MIME type
    public final void setDocumentIcon(final AttachmentViewHolder holder,final int position){
        // A null document or MIME type throws in the switch. An unlisted type sets no icon and
        // clears the thumbnail.
        String fileMimeType = attachments.get(position).getDocument().getMimeType();
        switch (fileMimeType){
            case "application/pdf" :{

                // The icon resource is decoded again on every bind of a row of this type.
                WeakReference <Bitmap> bitmap = new WeakReference <Bitmap>(BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf));
                holder.thumbnail.setImageBitmap(bitmap.get());

                break;
            }
            case "application/msword" :{

                WeakReference <Bitmap> bitmap = new WeakReference <Bitmap>(BitmapFactory.decodeResource(context.getResources(), R.drawable.doc));
                holder.thumbnail.setImageBitmap(bitmap.get());

                break;
            }
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document" :{

                WeakReference <Bitmap> bitmap = new WeakReference <Bitmap>(BitmapFactory.decodeResource(context.getResources(), R.drawable.docx));
                holder.thumbnail.setImageBitmap(bitmap.get());
                break;
            }
            case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" :{

                WeakReference <Bitmap> bitmap = new WeakReference <Bitmap>(BitmapFactory.decodeResource(context.getResources(), R.drawable.xlsx));
                holder.thumbnail.setImageBitmap(bitmap.get());

                break;
            }
            case "application/vnd.ms-excel" :{

                WeakReference <Bitmap> bitmap = new WeakReference <Bitmap>(BitmapFactory.decodeResource(context.getResources(), R.drawable.xls));
                holder.thumbnail.setImageBitmap(bitmap.get());
                break;
            }
            default :{
                holder.thumbnail.setImageDrawable(null);
                break;
            }

        }

    }
    // The selected item gets margins around its thumbnail so the highlight shows
    public final void updateHighlight(int position, final AttachmentViewHolder holder){
        if(selectedPosition == position){

            // The cast requires the thumbnail's parent to be a RelativeLayout; any other parent
            // throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            // `getDimension` returns pixels as a float, and the int cast truncates it, so 4.7
            // becomes a 4 px margin on each side.
            layoutParams.setMargins((int)context.getResources().getDimension(R.dimen.attachment_image_highlition_width),
                    (int)context.getResources().getDimension(R.dimen.attachment_image_highlition_width),
                    (int)context.getResources().getDimension(R.dimen.attachment_image_highlition_width),
                    (int)context.getResources().getDimension(R.dimen.attachment_image_highlition_width));

            holder.thumbnail.setLayoutParams(layoutParams);


        }else
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            holder.thumbnail.setLayoutParams(layoutParams);
        }

    }

    /**
     * Looks up the container and thumbnail once and wires the container's click to update the
     * adapter's selection.
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout imageContainer;
        public ImageView thumbnail;

        public AttachmentViewHolder( View itemView) {
            super(itemView);

            imageContainer = (RelativeLayout) itemView.findViewById(R.id.attachment_list_item_attachment_thumbnail_image_container);
            thumbnail = (ImageView) itemView.findViewById(R.id.attachment_list_item_thumbnail_imageView);

            imageContainer.setOnClickListener(

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // `getAdapterPosition` can return -1 while a layout update is pending.
                            // In that case no row is highlighted and -1 is passed on to the
                            // listener.
                            AttachmentAdapter3.setSelected(getAdapter(),AttachmentViewHolder.this.getAdapterPosition());
                            AttachmentAdapter3.this.notifyDataSetChanged();
                            // The listener is called after the redraw is requested and receives
                            // the stored selection. A null listener would throw here.
                            getListener(AttachmentAdapter3.this).onItemClick(getSelectedPosition(AttachmentAdapter3.this));

                        }
                    }

            );

        }

        /**
         * Gives code inside the click handler a direct handle on the enclosing adapter.
         */
        final AttachmentAdapter3 getAdapter() {
            return AttachmentAdapter3.this;
        }
    }

    /**
     * Returns the value just assigned, so callers get back the position they passed in.
     */
    public static int setSelected(AttachmentAdapter3 adapter, int position) {
        return adapter.selectedPosition = position;
    }



    public static int getSelectedPosition(AttachmentAdapter3 adapter) {
        return adapter.selectedPosition;
    }

    /**
     * Static accessors that read the adapter's public fields; they add no checks.
     */
    public static AttachmentEvents.ItemClickListener getListener(AttachmentAdapter3 adapter) {
        return adapter.listener;
    }

}
