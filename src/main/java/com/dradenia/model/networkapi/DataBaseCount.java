/*
 * Holds a database's disk size and document count as read from JSON; only doc_count carries Gson
 * annotations.
 */
package com.dradenia.model.networkapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataBaseCount {

    public long disk_size;
    @SerializedName("doc_count")
    @Expose
    public int doc_count;

    public long getDisk_size() {
        return disk_size;
    }

    public int getDoc_count() {
        return doc_count;
    }

    public void setDisk_size(long disk_size) {
        this.disk_size = disk_size;
    }

    public void setDoc_count(int doc_count) {
        this.doc_count = doc_count;
    }
}
