/*
 * Groups map sub-groups under one group name and ID, with a ticket count kept as text; clone gives
 * a shallow copy.
 */
package com.dradenia.model.ticket;

import java.util.List;

/**
 * Parent item class for individual group and its map name.
 */
public class EDMapGroup implements Cloneable
{
    public String edMapGroupName;
    /**
     * Shared by reference with any clone, so changes to this list show in both copies.
     */
    public List<EDMapSubGroup> listEDMapSubGroup;
    /**
     * Kept as a String; numeric use needs parsing.
     */
    public String edMapGroupTicketCount;
    public String edGroupID;

    public String getEdGroupID() {
        return edGroupID;
    }

    public String getEdMapGroupName() {
        return edMapGroupName;
    }

    public String getEdMapGroupTicketCount() {
        return edMapGroupTicketCount;
    }

    public List<EDMapSubGroup> getListEDMapSubGroup() {
        return listEDMapSubGroup;
    }

    public void setEdGroupID(String edGroupID) {
        this.edGroupID = edGroupID;
    }

    public void setEdMapGroupName(String edMapGroupName) {
        this.edMapGroupName = edMapGroupName;
    }

    public void setEdMapGroupTicketCount( String edMapGroupTicketCount ) {
        this.edMapGroupTicketCount = edMapGroupTicketCount;
    }

    public void setListEDMapSubGroup(List<EDMapSubGroup> listEDMapSubGroup) {
        this.listEDMapSubGroup = listEDMapSubGroup;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            //can not occur
        }
        // Reached only if the catch runs, handing back the same instance rather than a copy.
        return this;
    }

}
