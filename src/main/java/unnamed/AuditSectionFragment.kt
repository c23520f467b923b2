package unnamed

/** The part of the audit screen the answering pages and the attachment picker call. */
class AuditSectionFragment {
    /**
     * The host screen implements this; pages read the template id and finish the audit through it.
     */
    interface AuditActivityListener {
        fun getTemplateId(): String
        fun onCompleteAudit()
        fun onAttachmentSourceSelected(source: String?, requestCode: Int)
    }
}
