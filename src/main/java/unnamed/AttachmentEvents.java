package unnamed;

/** Callbacks of the attachment thumbnail strip (AttachmentAdapter3). */
public interface AttachmentEvents {
    interface ItemClickListener {
        /**
         * position is the adapter position of the tapped thumbnail.
         */
        void onItemClick(int position);
    }
}
