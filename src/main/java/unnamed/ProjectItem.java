/*
 * A bean for one dashboard project, holding an id, a name, a count kept as text, one local flag,
 * and its ticket and audit lists. Several getters and setters are aliases over the same fields.
 * For example, setSynced(false) also makes isLicensed and isDownloaded return false.
 * SortComparator orders projects by name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A project on the dashboard with the work items (tickets or audits) the server listed for it.
 * "local" means the project is on this device (the adapters call it licensed, downloaded or synced).
 */
public class ProjectItem implements Cloneable {
    private String projectId;
    private String projectName;
    private String count;
    private boolean local;
    /**
     * Both lists start empty, so their getters return a non-null list until a setter stores null.
     * The setters keep the caller's list rather than copying it.
     */
    private List<TicketItem> tickets = new ArrayList<>();
    private List<AuditItem> audits = new ArrayList<>();

    public String getProjectId() { return projectId; }
    public void setProjectId(String projectId) { this.projectId = projectId; }
    public String getId() { return projectId; }

    public String getProjectName() { return projectName; }
    public void setProjectName(String projectName) { this.projectName = projectName; }
    public String getName() { return projectName; }
    public String getTitle() { return projectName; }

    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }

    public void setLocal(boolean local) { this.local = local; }
    public boolean isLicensed() { return local; }
    public void setLicensed(boolean licensed) { local = licensed; }
    public boolean isDownloaded() { return local; }
    public void setSynced(boolean synced) { local = synced; }

    public List<TicketItem> getTickets() { return tickets; }
    public void setTickets(List<TicketItem> tickets) { this.tickets = tickets; }
    public List<AuditItem> getAudits() { return audits; }
    public void setAudits(List<AuditItem> audits) { this.audits = audits; }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same ticket and audit lists as
     * the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** By project name, ignoring case. */
    public static class SortComparator implements Comparator<ProjectItem> {
        @Override
        public int compare(ProjectItem a, ProjectItem b) {
            // String.valueOf turns a null name into the text "null" instead of throwing. For
            // example, "alpha" against "Beta" compares as negative, so alpha sorts first despite
            // the case.
            return String.valueOf(a.projectName).compareToIgnoreCase(String.valueOf(b.projectName));
        }
    }
}
