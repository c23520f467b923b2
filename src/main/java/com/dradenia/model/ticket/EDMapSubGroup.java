/*
 * Describes one map within a group: its ID, name, group name, selection and SVG flags, Couchbase
 * Lite tile attachments, tags, ticket count and a Bitmap. It is Comparable so lists of maps can be
 * ordered by name, ignoring case.
 */
package com.dradenia.model.ticket;

import android.graphics.Bitmap;

import com.couchbase.lite.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EDMapSubGroup implements Serializable, Comparable<EDMapSubGroup>
{
    public String edGroupName;
    public String edMapId;
    public boolean isMapSelected;
    public String edMapName;
    public boolean isSvgMap;
    public List<Attachment> listMapTileImage;
    public List<String> mapTagsList;
    /**
     * Ticket count held as text, like the group's count.
     */
    public String edMapTicketCount;
    public Bitmap mapBitMap;


    public String getEdGroupName() {
        return edGroupName;
    }

    public String getEdMapId() {
        return edMapId;
    }

    public String getEdMapName() {
        return edMapName;
    }

    public String getEdMapTicketCount() {
        return edMapTicketCount;
    }

    public List<Attachment> getListMapTileImage() {
        return listMapTileImage;
    }

    public Bitmap getMapBitMap() {
        return mapBitMap;
    }

    public List<String> getMapTagsList() {
        // When no tags are set this returns a new empty list on each call without storing it, so
        // adding to that list does not change this object; use setMapTagsList instead.
        return mapTagsList == null ? new ArrayList<String>() : mapTagsList;
    }

    public boolean isMapSelected() {
        return isMapSelected;
    }

    public boolean isSvgMap() {
        return isSvgMap;
    }

    public void setEdGroupName(String edGroupName) {
        this.edGroupName = edGroupName;
    }

    public void setEdMapId(String edMapId) {
        this.edMapId = edMapId;
    }

    public void setEdMapName(String edMapName) {
        this.edMapName = edMapName;
    }

    public void setEdMapTicketCount( String edMapTicketCount ) {
        this.edMapTicketCount = edMapTicketCount;
    }

    public void setListMapTileImage(List<Attachment> listMapTileImage) {
        this.listMapTileImage = listMapTileImage;
    }

    public void setMapBitMap(Bitmap mapBitMap) {
        this.mapBitMap = mapBitMap;
    }

    public void setMapSelected(boolean isMapSelected) {
        this.isMapSelected = isMapSelected;
    }

    public void setMapTagsList(List<String> mapTagsList) {
        this.mapTagsList = mapTagsList;
    }

    public void setSvgMap(boolean isSvgMap) {
        this.isSvgMap = isSvgMap;
    }

    @Override
    public int compareTo(EDMapSubGroup edMapSubGroup)
    {
        // Both names must be non-null for a real comparison; for example "Floor 2" against "floor
        // 2" gives 0 because case is ignored.
        if( getEdMapName() != null && edMapSubGroup.getEdMapName() != null ) {
            return getEdMapName().compareToIgnoreCase(edMapSubGroup.getEdMapName());
        }
        // Returned whenever either name is null, even when both are, so the result does not depend
        // on which side lacks a name.
        return -1;
    }
}
