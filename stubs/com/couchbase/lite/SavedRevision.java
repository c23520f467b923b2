// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.SavedRevision: a stored revision.
package com.couchbase.lite;

import java.util.Map;

public class SavedRevision extends Revision {
    final Document.Rev rev;
    private Map<String, Object> properties;

    SavedRevision(Document document, Document.Rev rev) {
        super(document);
        this.rev = rev;
    }

    @Override
    public String getId() {
        return rev.revId;
    }

    /** Decoded once per revision object: nested objects are HashMaps, arrays ArrayLists. */
    @Override
    public synchronized Map<String, Object> getProperties() {
        if (properties == null) properties = Json.decodeMap(rev.body);
        return properties;
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(document, this);
    }

    @Override
    public String toString() {
        return "{" + document.getId() + " #" + rev.revId + "}";
    }
}
