/*
 * Holds one audit's fields as text, along with an editable flag, a completion percentage and a
 * list of map names. Several getters read the same field under a second name: getProjectId returns
 * database, getNumber displayId, getTitle name, getArchivedDate archived, getCreatedDate
 * creationDate, getResponsibleEmail responsible and getAuditorEmail signature. clone gives the
 * copy its own map name list, and SortComparator orders items by lastModifiedDate.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An audit listed on the dashboard, from the server's work items or the local document.
 * Its database is the project it belongs to; the signature is the name of its first signer (the auditor).
 */
public class AuditItem implements Cloneable {
    private String database;
    private String id;
    private String displayId;
    private String type;
    private String revision;
    private String groupId;
    private String status;
    private String name;
    /**
     * The archived value is text, read back unchanged by both getArchived and getArchivedDate.
     */
    private String archived;
    private String dueDate;
    private String lastModifiedDate;
    private String creationDate;
    private String completionDate;
    private String responsible;
    private String signature;
    private boolean editable;
    /**
     * No range is checked on the completion percentage; the value is stored as given.
     */
    private int completionPercent;
    private List<String> mapNames = new ArrayList<>();

    public String getDatabase() { return database; }
    public void setDatabase(String database) { this.database = database; }
    public String getProjectId() { return database; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setDisplayId(String displayId) { this.displayId = displayId; }
    public String getNumber() { return displayId; }
    public void setType(String type) { this.type = type; }
    public void setRevision(String revision) { this.revision = revision; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return name; }
    public String getArchived() { return archived; }
    public void setArchived(String archived) { this.archived = archived; }
    public String getArchivedDate() { return archived; }
    public String getDueDate() { return dueDate; }
    public void setDueDate(String dueDate) { this.dueDate = dueDate; }
    public void setLastModifiedDate(String lastModifiedDate) { this.lastModifiedDate = lastModifiedDate; }
    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
    public String getCreatedDate() { return creationDate; }
    public String getCompletionDate() { return completionDate; }
    public void setCompletionDate(String completionDate) { this.completionDate = completionDate; }
    public void setResponsible(String responsible) { this.responsible = responsible; }
    public String getResponsibleEmail() { return responsible; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getAuditorEmail() { return signature; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public int getCompletionPercent() { return completionPercent; }
    public void setCompletionPercent(int completionPercent) { this.completionPercent = completionPercent; }
    public List<String> getMapNames() { return mapNames; }
    /**
     * The setter keeps the list it is given; only clone makes a separate list.
     */
    public void setMapNames(List<String> mapNames) { this.mapNames = mapNames; }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies all fields by reference; the strings are immutable, so only mapNames
        // needs its own list.
        AuditItem copy = (AuditItem) super.clone();
        copy.mapNames = new ArrayList<>(mapNames);
        return copy;
    }

    /** Last modified first (the dates are ISO text). */
    public static class SortComparator implements Comparator<AuditItem> {
        @Override
        public int compare(AuditItem a, AuditItem b) {
            // Comparing b to a reverses the natural text order, so the later date comes first.
            // String.valueOf turns a null date into the text null, and since n sorts after the
            // digits, a null-dated item is placed before items whose date text starts with a
            // digit.
            return String.valueOf(b.lastModifiedDate).compareTo(String.valueOf(a.lastModifiedDate));
        }
    }
}
