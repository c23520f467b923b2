package unnamed

/** The click callbacks of the audit screen's lists. */
class ClickEvents {
    /** Told the position of the tapped row. */
    interface AttachmentListener {
        /**
         * Not a fun interface, so Kotlin callers implement it with an object expression.
         */
        fun onItemClick(position: Int)
    }
}
