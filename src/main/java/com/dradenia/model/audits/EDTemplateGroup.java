package com.dradenia.model.audits;

import java.util.List;

/**
 * Holds a template group's id, name, template count and its list of subgroups. Unlike the audit
 * classes, the subgroup getter creates no list, so it returns null until set, and templateCount is
 * stored as given rather than derived from that list.
 */
public class EDTemplateGroup {
    public List<EDTemplateSubGroup> edAuditSubGroupsList;
    public String groupID, groupName;
    public int templateCount;

    public List<EDTemplateSubGroup> getEdAuditSubGroupsList() {
        return edAuditSubGroupsList;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getTemplateCount() {
        return templateCount;
    }

    public void setEdAuditSubGroupsList(List<EDTemplateSubGroup> edAuditSubGroupsList) {
        this.edAuditSubGroupsList = edAuditSubGroupsList;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setTemplateCount(int templateCount) {
        this.templateCount = templateCount;
    }
}
