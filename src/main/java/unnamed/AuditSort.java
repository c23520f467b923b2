package unnamed;

/**
 * Sort of the audit list: the field that picks the audit view (lastModifiedDate, author, title,
 * completionDate, creationDate, dueDate) and its direction.
 */
public class AuditSort implements Cloneable {

    private boolean descending;
    private String sortField;

    public AuditSort(boolean descending, String sortField) {
        this.descending = descending;
        this.sortField = sortField;
    }

    public boolean getDescending() { return descending; }

    public void setDescending(boolean descending) { this.descending = descending; }

    public String getSortField() { return sortField; }

    public void setSortField(String sortField) { this.sortField = sortField; }

    /**
     * Needs the same direction and field; two null fields match, and a null other never does.
     */
    public boolean isSameAs(AuditSort other) {
        return other != null && descending == other.descending
                && (sortField == null ? other.sortField == null : sortField.equals(other.sortField));
    }

    /**
     * Builds a new AuditSort instead of calling super.clone, so no CloneNotSupportedException can
     * arise.
     */
    @Override
    public Object clone() {
        return new AuditSort(descending, sortField);
    }
}
