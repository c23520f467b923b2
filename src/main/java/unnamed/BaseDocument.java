/*
 * Holds the list fields as plain mutable properties. Only the document id is fixed at
 * construction.
 */
package unnamed;

/**
 * The fields every list record of a project document shares: its id, revision, state, title and
 * dates. The ticket id is the document id.
 */
public class BaseDocument {
    private final String documentId;
    /**
     * It has no setter, so the value set in the constructor stays.
     */
    private String ticketId;
    private String revision;
    private String state;
    private String title;
    private String creationDate;
    private String lastModified;
    /**
     * Until a setter runs, unset fields stay null and archived stays false.
     */
    private boolean archived;

    public BaseDocument(String documentId) {
        this.documentId = documentId;
        this.ticketId = documentId;
    }

    public String getDocumentId() { return documentId; }
    public String getTicketId() { return ticketId; }
    public String getRevision() { return revision; }
    public void setRevision(String revision) { this.revision = revision; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCreationDate() { return creationDate; }
    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
    public String getLastModified() { return lastModified; }
    public void setLastModified(String lastModified) { this.lastModified = lastModified; }
    public boolean isArchived() { return archived; }
    public void setArchived(boolean archived) { this.archived = archived; }
}
