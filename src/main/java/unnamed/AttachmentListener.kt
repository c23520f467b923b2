package unnamed

/**
 * Told which attachment of the audit screen was tapped: a photo of the audited ticket (from
 * AuditAdapter) or a file attached to the audit's comments (from AttachmentAdapter2).
 */
interface AttachmentListener : ClickEvents.AttachmentListener, AttachmentRemovedListener.AttachmentListener {
    fun onTicketAttachmentClicked(index: Int)
    fun onAuditAttachmentClicked(index: Int)

    /**
     * Both adapters' callbacks land on one listener. Each position passes through unchanged as the
     * index.
     */
    override fun onItemClick(position: Int) = onTicketAttachmentClicked(position)

    override fun onAttachmentSelected(position: Int) = onAuditAttachmentClicked(position)
}
