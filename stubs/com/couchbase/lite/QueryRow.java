// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.QueryRow: one row of a view query
// (top-level array keys and values come back as LazyJsonArray).
package com.couchbase.lite;

public class QueryRow {
    private final Database database;
    private final Object key;
    private final Object value;
    private final String sourceDocumentId;

    QueryRow(Database database, Object key, Object value, String sourceDocumentId) {
        this.database = database;
        this.key = key;
        this.value = value;
        this.sourceDocumentId = sourceDocumentId;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /** Null for a reduced (grouped) row. */
    public String getSourceDocumentId() {
        return sourceDocumentId;
    }

    public Document getDocument() {
        return sourceDocumentId == null ? null : database.getDocument(sourceDocumentId);
    }
}
