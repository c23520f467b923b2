// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.Revision: properties and attachments of a
// document revision.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Revision {
    final Document document;

    Revision(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public abstract String getId();

    public abstract Map<String, Object> getProperties();

    public Object getProperty(String key) {
        Map<String, Object> props = getProperties();
        return props == null ? null : props.get(key);
    }

    /** Null when the revision has no attachment of that name. */
    @SuppressWarnings("unchecked")
    public Attachment getAttachment(String name) {
        Map<String, Object> atts = (Map<String, Object>) getProperty("_attachments");
        Object meta = atts == null || name == null ? null : atts.get(name);
        return meta == null ? null : new Attachment(document.getDatabase(), name, (Map<String, Object>) meta);
    }

    @SuppressWarnings("unchecked")
    public List<Attachment> getAttachments() {
        List<Attachment> out = new ArrayList<>();
        Map<String, Object> atts = (Map<String, Object>) getProperty("_attachments");
        if (atts != null) {
            for (String name : atts.keySet()) out.add(getAttachment(name));
        }
        return out;
    }
}
