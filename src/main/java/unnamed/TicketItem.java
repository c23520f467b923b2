/*
 * Plain holder of one dashboard ticket's fields, all strings, with a comparator that orders by
 * last-modified text. Several getters are second names for one field: getProjectId reads database,
 * getStatus reads state, getArchiveDate reads archived, getDescription reads body, getCreatedDate
 * reads creationDate, and getResponsibleEmail reads responsible. type and revision have setters
 * only, and nothing here reads them.
 */
package unnamed;

import java.util.Comparator;

/**
 * A ticket listed on the dashboard, from the server's work items or the local document.
 * Its database is the project it belongs to; archived holds the archive date (null when not archived).
 */
public class TicketItem implements Cloneable {
    private String database;
    private String id;
    private String ticketId;
    private String displayId;
    private String type;
    private String revision;
    private String groupId;
    private String state;
    private String title;
    private String body;
    private String archived;
    private String dueDate;
    private String lastModifiedDate;
    private String creationDate;
    private String responsible;

    public String getDatabase() { return database; }
    public void setDatabase(String database) { this.database = database; }
    public String getProjectId() { return database; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTicketId() { return ticketId; }
    public void setTicketId(String ticketId) { this.ticketId = ticketId; }
    public String getDisplayId() { return displayId; }
    public void setDisplayId(String displayId) { this.displayId = displayId; }
    public void setType(String type) { this.type = type; }
    public void setRevision(String revision) { this.revision = revision; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getStatus() { return state; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setBody(String body) { this.body = body; }
    public String getDescription() { return body; }
    public String getArchived() { return archived; }
    public void setArchived(String archived) { this.archived = archived; }
    public String getArchiveDate() { return archived; }
    public String getDueDate() { return dueDate; }
    public void setDueDate(String dueDate) { this.dueDate = dueDate; }
    public String getLastModifiedDate() { return lastModifiedDate; }
    public void setLastModifiedDate(String lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
    public String getCreatedDate() { return creationDate; }
    public void setResponsible(String responsible) { this.responsible = responsible; }
    public String getResponsibleEmail() { return responsible; }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, this call returns a field-by-field copy rather
        // than throwing, and the copy shares the same immutable String values.
        return super.clone();
    }

    /** Last modified first (the dates are ISO text). */
    public static class SortComparator implements Comparator<TicketItem> {
        @Override
        public int compare(TicketItem a, TicketItem b) {
            // Comparing b to a reverses natural order, so the lexically greatest text, which is
            // the latest for ISO dates, comes first. String.valueOf turns a null date into the
            // text "null", so tickets without a date are compared by that text instead of
            // throwing.
            return String.valueOf(b.lastModifiedDate).compareTo(String.valueOf(a.lastModifiedDate));
        }
    }
}
