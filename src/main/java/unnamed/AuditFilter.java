/*
 * Holds the audit-list filter criteria as plain fields with getters and setters, and answers
 * whether one filter matches another or the defaults. isEmpty builds a fresh default filter and
 * hands it to isSameAs, then checks showAll on its own because isSameAs does not compare it. reset
 * returns the template lists, the text fields and both flags to their defaults, and clone gives
 * the copy its own template lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Filter of the audit list: the templates or template groups picked in the left panel, the status
 * and archived boxes, and the people picked in the sort/filter dialog (responsible, creator, last
 * modified by, informed). An empty list or a null field does not filter.
 */
public class AuditFilter implements Cloneable {

    /**
     * The template setters store copies, so later changes to the caller's list do not reach the
     * filter; a null argument fails in the ArrayList constructor.
     */
    private List<String> templateIds = new ArrayList<>();
    private List<String> templateGroupIds = new ArrayList<>();
    private String status;
    private boolean archived;
    private String responsible, creator, lastModifiedBy, informed;
    private boolean showAll;
    /**
     * The email setters keep the list they are given, and neither isSameAs nor reset touches these
     * two lists.
     */
    private List<String> personEmails = new ArrayList<>();
    private List<String> roleEmails = new ArrayList<>();

    public List<String> getTemplateIds() { return templateIds; }

    public void setTemplateIds(List<String> ids) { templateIds = new ArrayList<>(ids); }

    public List<String> getTemplateGroupIds() { return templateGroupIds; }

    public void setTemplateGroupIds(List<String> ids) { templateGroupIds = new ArrayList<>(ids); }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public Boolean getArchived() { return archived; }

    /**
     * A null argument becomes false, so getArchived returns a non-null Boolean.
     */
    public void setArchived(Boolean archived) { this.archived = archived != null && archived; }

    public String getResponsible() { return responsible; }

    public void setResponsible(String responsible) { this.responsible = responsible; }

    public String getCreator() { return creator; }

    public void setCreator(String creator) { this.creator = creator; }

    public String getLastModifiedBy() { return lastModifiedBy; }

    public void setLastModifiedBy(String lastModifiedBy) { this.lastModifiedBy = lastModifiedBy; }

    public String getInformed() { return informed; }

    public void setInformed(String informed) { this.informed = informed; }

    public Boolean getShowAll() { return showAll; }

    public void setShowAll(Boolean showAll) { this.showAll = showAll != null && showAll; }

    public List<String> getPersonEmails() { return personEmails; }

    public void setPersonEmails(List<String> emails) { personEmails = emails; }

    public List<String> getRoleEmails() { return roleEmails; }

    public void setRoleEmails(List<String> emails) { roleEmails = emails; }

    public boolean isEmpty() {
        // Example: a filter whose only change is showAll set to true passes isSameAs against the
        // defaults, but !showAll makes it non-empty. Passing false for isTablet keeps status and
        // archived in the comparison.
        return isSameAs(new AuditFilter(), false) && !showAll;
    }

    public void reset() {
        templateIds = new ArrayList<>();
        templateGroupIds = new ArrayList<>();
        status = responsible = creator = lastModifiedBy = informed = null;
        archived = showAll = false;
    }

    /** On tablets the status and archived boxes sit in the list header, so they are not compared. */
    public boolean isSameAs(AuditFilter other, boolean isTablet) {
        // List equality follows element order, so templates [a, b] and [b, a] count as different
        // filters.
        return templateIds.equals(other.templateIds) && templateGroupIds.equals(other.templateGroupIds)
                && Objects.equals(responsible, other.responsible) && Objects.equals(creator, other.creator)
                && Objects.equals(lastModifiedBy, other.lastModifiedBy) && Objects.equals(informed, other.informed)
                && (isTablet || (Objects.equals(status, other.status) && archived == other.archived));
    }

    @Override
    public Object clone() {
        try {
            AuditFilter copy = (AuditFilter) super.clone();
            // super.clone copies field references only; fresh template lists keep edits on the
            // copy from reaching the original, while the email lists stay shared.
            copy.templateIds = new ArrayList<>(templateIds);
            copy.templateGroupIds = new ArrayList<>(templateGroupIds);
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here.
            throw new AssertionError(e);
        }
    }
}
