package unnamed;

import com.dradenia.model.EDAttachment;

/** One attachment of an audit's comments, with the date and author of the comment it came with. */
public class AuditListItem {
    /**
     * An item holds one attachment; addAttachment replaces any earlier one.
     */
    private EDAttachment attachment;
    private String date;
    private String author;

    public EDAttachment getAttachment() {
        return attachment;
    }

    public void addAttachment(EDAttachment attachment) {
        this.attachment = attachment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The author is stored only; this class has no getter for it.
     */
    public void setAuthor(String author) {
        this.author = author;
    }
}
