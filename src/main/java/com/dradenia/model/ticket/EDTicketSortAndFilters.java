/*
 * Holds the current ticket list view settings: which map or group is shown, SVG and overlay map
 * choices, filters on status, people, creation/modification/due date ranges and map tag, sort
 * order and position, and the archive state. clearPreviousValues resets the sort and some filters,
 * and resets the map selection and archive state only when the show-all flag was on. clone gives
 * an independent copy, since every field is a String or a primitive.
 */
package com.dradenia.model.ticket;

public class EDTicketSortAndFilters implements Cloneable
{
    public boolean isShowAllTickets;
    public String mapId;
    public String groupID;
    public boolean isSvgMap;
    public String groupOrMapName;
    public String overlayMapId;
    public String filterStatus;
    public String filterResponsibleEmailId;
    public String filterLastModifierEmailId;
    public String filterCreationStartDate;
    public String filterCreationEndDate;
    public String filterLastModifiedStartDate;
    public String filterLastModifiedEndDate;
    public String filterDueStartDate;
    public String filterDueEndDate;
    public boolean isSortingAscending;
    /**
     * Sort position; 0 after construction and after clearPreviousValues.
     */
    public int sortingPosition;
    public boolean isNewTagApplied;
    public String filterMapTag;
    /**
     * Starts as "unarchived" for a new object and is put back to that value by clearPreviousValues
     * when show-all was on.
     */
    public String ticketArchived = "unarchived";

    /**
     * Leaves every field at its Java default except ticketArchived, which starts as "unarchived".
     */
    public EDTicketSortAndFilters() {

    }

    /**
     * The date-range filters, overlayMapId, isSvgMap, isNewTagApplied and filterMapTag are not
     * touched here and keep their values.
     */
    public void clearPreviousValues() {
        filterStatus = null;
        filterResponsibleEmailId = null;
        filterLastModifierEmailId = null;
        // Sorting falls back to not ascending, at position 0.
        isSortingAscending = false;
        sortingPosition = 0;
        // The flag is read before it is cleared below; moving the reset above this check would
        // keep the branch from ever running. Example: with isShowAllTickets true and mapId "m1",
        // mapId becomes null and ticketArchived "unarchived"; with the flag false, mapId stays
        // "m1".
        if(isShowAllTickets){
            ticketArchived = "unarchived";
            groupID = null;
            mapId = null;
            groupOrMapName = null;
        }
        // Cleared on every call, whether or not the branch above ran.
        isShowAllTickets = false;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Returned only if cloning fails, which the Cloneable declaration rules out; the
            // caller would then share this instance.
            return this;

        }
    }

    public String getFilterCreationEndDate() {
        return filterCreationEndDate;
    }

    public String getFilterCreationStartDate() {
        return filterCreationStartDate;
    }

    public String getFilterDueEndDate() {
        return filterDueEndDate;
    }

    public String getFilterDueStartDate() {
        return filterDueStartDate;
    }

    public String getFilterLastModifiedEndDate() {
        return filterLastModifiedEndDate;
    }

    public String getFilterLastModifiedStartDate() {
        return filterLastModifiedStartDate;
    }

    public String getFilterLastModifierEmailId() {
        return filterLastModifierEmailId;
    }

    public String getFilterMapTag() {
        return filterMapTag;
    }

    public String getFilterResponsibleEmailId() {
        return filterResponsibleEmailId;
    }

    public String getFilterStatus() {
        return filterStatus;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupOrMapName() {
        return groupOrMapName;
    }

    public String getMapId() {
        return mapId;
    }

    public String getOverlayMapId() {
        return overlayMapId;
    }

    public int getSortingPosition() {
        return sortingPosition;
    }

    public String getTicketArchived()
    {
        return ticketArchived;
    }

    public boolean isNewTagApplied() {
        return isNewTagApplied;
    }

    public boolean isShowAllTickets() {
        return isShowAllTickets;
    }

    public boolean isSortingAscending() {
        return isSortingAscending;
    }

    public boolean isSvgMap() {
        return isSvgMap;
    }

    public void setFilterCreationEndDate(String filterCreationEndDate) {
        this.filterCreationEndDate = filterCreationEndDate;
    }

    public void setFilterCreationStartDate(String filterCreationStartDate) {
        this.filterCreationStartDate = filterCreationStartDate;
    }

    public void setFilterDueEndDate(String filterDueEndDate) {
        this.filterDueEndDate = filterDueEndDate;
    }

    public void setFilterDueStartDate(String filterDueStartDate) {
        this.filterDueStartDate = filterDueStartDate;
    }

    public void setFilterLastModifiedEndDate(String filterLastModifiedEndDate) {
        this.filterLastModifiedEndDate = filterLastModifiedEndDate;
    }

    public void setFilterLastModifiedStartDate(String filterLastModifiedStartDate) {
        this.filterLastModifiedStartDate = filterLastModifiedStartDate;
    }

    public void setFilterLastModifierEmailId(String filterLastModifierEmailId) {
        this.filterLastModifierEmailId = filterLastModifierEmailId;
    }

    public void setFilterMapTag(String filterMapTag) {
        this.filterMapTag = filterMapTag;
    }

    public void setFilterResponsibleEmailId(String filterResponsibleEmailId) {
        this.filterResponsibleEmailId = filterResponsibleEmailId;
    }

    public void setFilterStatus(String filterStatus) {
        this.filterStatus = filterStatus;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public void setGroupOrMapName(String groupOrMapName) {
        this.groupOrMapName = groupOrMapName;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setNewTagApplied(boolean newTagApplied) {
        isNewTagApplied = newTagApplied;
    }

    public void setOverlayMapId(String overlayMapId) {
        this.overlayMapId = overlayMapId;
    }

    public void setShowAllTickets(boolean showAllTickets) {
        isShowAllTickets = showAllTickets;
    }

    public void setSortingAscending(boolean sortingAscending) {
        isSortingAscending = sortingAscending;
    }

    public void setSortingPosition(int sortingPosition) {
        this.sortingPosition = sortingPosition;
    }

    public void setSvgMap(boolean svgMap) {
        isSvgMap = svgMap;
    }

    /**
     * Accepts any string; "unarchived" is the only value this class itself sets.
     */
    public void setTicketArchived(String ticketArchived)
    {
        this.ticketArchived = ticketArchived;
    }
}
