/*
 * Holds one audit's data as public mutable fields with plain getters and setters, plus one shared
 * instance held in a static field. setInstance replaces that instance with a new empty audit and
 * getInstance returns it, so getInstance yields null until setInstance has run once. The list
 * getters create an empty ArrayList when the field is null and store it, so callers can add to the
 * returned list directly. The answer and question counters change only through the increment and
 * decrement methods or direct field writes.
 */
package com.dradenia.model.audits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EDAudit implements Serializable {

    /**
     * Shared audit instance; null until setInstance runs, and replaced by a new object on each
     * later call.
     */
    public static EDAudit newEdAuditObject;
    public static final long serialVersionUID = 1L;
    /**
     * Strings start as "", so a fresh audit never returns null from these getters unless a setter
     * stores null.
     */
    public String id = "", auditID = "", rev = "", auditType = "", creationDate = "", lastModifiedDate = "";
    /**
     * status starts as "in_progress" and auditor as "N/A", while archived has no default and
     * starts null.
     */
    public String dueDate = "", auditTitle = "", status = "in_progress", auditor = "N/A", archived, templateId = "";
    /**
     * All three start at 0; percentage is only stored as given and is not computed here from the
     * answer and question counts.
     */
    public int percentage, numberOfAnswers, numberOfQuestion;
    /**
     * currentTemplateVersion has no default, unlike its neighbours, so it is null until set.
     */
    public String responsibleEmail = "", completionDate = "N/A", currentTemplateVersion;
    public boolean isDocumentUpdate, isAuditEdited;

    public List<EDAuditMap> listAuditMaps;
    public List<EDAuditCategory> listCategorys;
    public List<String> listInformedEmail;
    public List<EDAuditSignature> listSignatures;
    public List<Object> timeLineList;

    public static EDAudit getInstance() {
        return newEdAuditObject;
    }

    /**
     * Any audit held by the previous instance is dropped, so references obtained earlier from
     * getInstance no longer match it.
     */
    public static EDAudit setInstance() {
        newEdAuditObject = new EDAudit();
        return newEdAuditObject;

    }

    /**
     * No lower bound: calling this at 0 leaves -1.
     */
    public void decrementNumberOfAnswers() {
        --numberOfAnswers;
    }

    public String getArchived() {
        return archived;
    }

    public String getAuditID() {
        return auditID;
    }

    public String getAuditTitle() {
        return auditTitle;
    }

    public String getAuditType() {
        return auditType;
    }

    /**
     * Returns "N/A" for null without storing it, so the field itself stays null after
     * setAuditor(null).
     */
    public String getAuditor() {
        if (auditor == null)
            return "N/A";
        return auditor;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getCurrentTemplateVersion() {
        return currentTemplateVersion;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getId() {
        return id;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * The same list object is returned on each call, so adding to it changes this audit; after
     * setListAuditMaps(null) the next call creates a fresh empty list.
     */
    public List<EDAuditMap> getListAuditMaps() {
        if (listAuditMaps == null) {
            listAuditMaps = new ArrayList<>();
        }
        return listAuditMaps;
    }

    public List<EDAuditCategory> getListCategorys() {
        if (listCategorys == null) {
            listCategorys = new ArrayList<>();
        }
        return listCategorys;
    }

    public List<String> getListInformedEmail() {
        if (listInformedEmail == null) {
            listInformedEmail = new ArrayList<>();
        }
        return listInformedEmail;
    }

    public List<EDAuditSignature> getListSignatures() {
        if (listSignatures == null) {
            listSignatures = new ArrayList<>();
        }
        return listSignatures;
    }

    public int getNumberOfAnswers() {
        return numberOfAnswers;
    }

    public int getNumberOfQuestion() {
        return numberOfQuestion;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getResponsibleEmail() {
        return responsibleEmail;
    }

    public String getRev() {
        return rev;
    }

    /**
     * Unlike getAuditor, this stores the replacement: after setStatus(null) the field becomes ""
     * on the next read, not "in_progress".
     */
    public String getStatus() {
        if (status == null)
            status = "";
        return status;
    }

    public String getTemplateId() {
        return templateId;
    }

    public List<Object> getTimeLineList() {
        if (timeLineList == null) {
            timeLineList = new ArrayList<>();
        }
        return timeLineList;
    }

    public void incrementNumberOfAnswers() {
        ++numberOfAnswers;
    }

    public void incrementNumberOfQuations() {
        ++numberOfQuestion;
    }

    public boolean isAuditEdited() {
        return isAuditEdited;
    }

    /**
     * Reads the flag written by setDocumentUpdate.
     */
    public boolean isDocumetnUpdate() {
        return isDocumentUpdate;
    }

    public void setArchived(String archived) {
        this.archived = archived;
    }

    public void setAuditID(String auditID) {
        this.auditID = auditID;
    }

    public void setAuditTitle(String auditTitle) {
        this.auditTitle = auditTitle;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public void setCompletionDate(String completionDate) {
        this.completionDate = completionDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setCurrentTemplateVersion(String currentTemplateVersion) {
        this.currentTemplateVersion = currentTemplateVersion;
    }

    public void setDocumentUpdate(boolean isDocumentUpdate) {
        this.isDocumentUpdate = isDocumentUpdate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAuditEdited(boolean isAuditEdited) {
        this.isAuditEdited = isAuditEdited;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show up in this
     * audit; null is stored as is.
     */
    public void setListAuditMaps(List<EDAuditMap> listMaps) {
        this.listAuditMaps = listMaps;
    }

    public void setListCategorys(List<EDAuditCategory> listCategorys) {
        this.listCategorys = listCategorys;
    }

    public void setListInformedEmail(List<String> listInformedEmail) {
        this.listInformedEmail = listInformedEmail;
    }

    public void setListSignatures(List<EDAuditSignature> listSignatures) {
        this.listSignatures = listSignatures;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setResponsibleEmail(String responsibleEmail) {
        this.responsibleEmail = responsibleEmail;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Unlike the other list setters, null is turned into a new empty list here, so the field is
     * never null after this call.
     */
    public void setTimeLineList(List<Object> timeLineList) {
        if (timeLineList == null) {
            timeLineList = new ArrayList<>();
        }
        this.timeLineList = timeLineList;
    }
}
