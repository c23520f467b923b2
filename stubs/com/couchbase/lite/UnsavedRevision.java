// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.UnsavedRevision: a new revision being
// built on a parent (properties copied), with attachments set or removed, then saved.
package com.couchbase.lite;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class UnsavedRevision extends Revision {
    private final String parentRevId;
    private final Map<String, Object> properties;

    @SuppressWarnings("unchecked")
    UnsavedRevision(Document document, SavedRevision parent) {
        super(document);
        parentRevId = parent == null ? null : parent.getId();
        properties = parent == null ? new LinkedHashMap<>() : Json.decodeMap(parent.rev.body);
        Map<String, Object> atts = (Map<String, Object>) properties.get("_attachments");
        properties.put("_attachments", atts == null ? new LinkedHashMap<>() : atts);
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    @SuppressWarnings("unchecked")
    public void setAttachment(String name, String contentType, InputStream content) {
        try {
            Map<String, Object> att = new LinkedHashMap<>();
            att.put("content_type", contentType);
            att.put("data", content.readAllBytes());
            ((Map<String, Object>) properties.get("_attachments")).put(name, att);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read attachment " + name, e);
        }
    }

    @SuppressWarnings("unchecked")
    public void removeAttachment(String name) {
        ((Map<String, Object>) properties.get("_attachments")).remove(name);
    }

    public SavedRevision save() throws CouchbaseLiteException {
        return save(false);
    }

    /** With allowConflict the revision is stored even when its parent is no longer current. */
    public SavedRevision save(boolean allowConflict) throws CouchbaseLiteException {
        return document.save(properties, parentRevId, allowConflict, false);
    }
}
