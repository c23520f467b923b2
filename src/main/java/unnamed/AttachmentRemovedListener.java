package unnamed;

/** Told which attachment of a ticket's photo or timeline list was tapped, to preview it. */
public interface AttachmentRemovedListener {
    /**
     * position indexes the list shown by the adapter that reported the tap.
     */
    void showAttachmentPreview(int position);

    /** Told which attachment of an audit's list was picked. */
    interface AttachmentListener {
        void onAttachmentSelected(int position);
    }
}
