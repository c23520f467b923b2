// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.Attachment: a stored attachment's
// metadata and body.
package com.couchbase.lite;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public class Attachment {
    private final Database database;
    private final String name;
    private final Map<String, Object> metadata;

    Attachment(Database database, String name, Map<String, Object> metadata) {
        this.database = database;
        this.name = name;
        this.metadata = metadata;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return (String) metadata.get("content_type");
    }

    public long getLength() {
        return ((Number) metadata.get("length")).longValue();
    }

    public Map<String, Object> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    public InputStream getContent() throws CouchbaseLiteException {
        byte[] bytes;
        synchronized (database) {
            // Bodies come from an in-memory map in this stub, where Couchbase Lite reads them from
            // its on-disk blob store.
            bytes = database.blobs.get((String) metadata.get("digest"));
        }
        if (bytes == null) throw new CouchbaseLiteException("attachment body missing: " + name, 404);
        return new ByteArrayInputStream(bytes);
    }
}
