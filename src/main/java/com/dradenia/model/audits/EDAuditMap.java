/*
 * Holds a map's id, name, group name and bitmap, and can be passed through an Android Parcel.
 * writeToParcel writes only mapId and mapName, and the Parcel constructor reads those two back in
 * that order, so an object rebuilt through CREATOR has GroupName and mapBitmap null.
 */
package com.dradenia.model.audits;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class EDAuditMap implements Parcelable {
    public String mapId, mapName, GroupName;
    public Bitmap mapBitmap;

    public EDAuditMap() {
        super();
    }

    public String getGroupName() {
        return GroupName;
    }

    public Bitmap getMapBitmap() {
        return mapBitmap;
    }

    public String getMapId() {
        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public void setMapBitmap(Bitmap mapBitmap) {
        this.mapBitmap = mapBitmap;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in EDAuditMap(Parcel); swapping one side
        // would swap id and name.
        dest.writeString(mapId);
        dest.writeString(mapName);
    }

    public static final Creator<EDAuditMap> CREATOR = new Creator<EDAuditMap>() {

        @Override
        public EDAuditMap createFromParcel(Parcel source) {
            return new EDAuditMap(source);
        }

        @Override
        public EDAuditMap[] newArray(int size) {
            return new EDAuditMap[size];
        }
    };

    /**
     * Reads the two strings in the order writeToParcel wrote them.
     */
    public EDAuditMap(Parcel source) {
        this.mapId = source.readString();
        this.mapName = source.readString();
    }
}
