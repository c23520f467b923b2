// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.View: a map (and optional reduce) index
// over a database, brought up to date incrementally, in sequence order, before each query.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class View {
    /** One emitted row; key and value are kept as the JSON they were at emit time. */
    static final class Row {
        final String docId;
        final byte[] key;
        final byte[] value;
        final Object sortKey;

        Row(String docId, byte[] key, byte[] value) {
            this.docId = docId;
            this.key = key;
            this.value = value;
            this.sortKey = Json.decode(key);
        }
    }

    private final Database database;
    private final String name;
    private Mapper mapper;
    private Reducer reducer;
    private String version;
    private String documentType;
    private final Map<String, List<Row>> index = new HashMap<>();
    private long lastSequence;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean setMap(Mapper map, String version) {
        return setMapReduce(map, null, version);
    }

    /** Replaces the functions; a changed version drops the index so it is built again. */
    public synchronized boolean setMapReduce(Mapper map, Reducer reduce, String version) {
        this.mapper = map;
        this.reducer = reduce;
        boolean changed = version == null ? this.version != null : !version.equals(this.version);
        if (changed) {
            this.version = version;
            index.clear();
            lastSequence = 0;
        }
        return changed;
    }

    /** Only documents whose "type" is this are given to the map function. */
    public synchronized void setDocumentType(String type) {
        if (type == null ? documentType != null : !type.equals(documentType)) {
            documentType = type;
            index.clear();
            lastSequence = 0;
        }
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    public static double totalValues(List<Object> values) {
        double total = 0;
        for (Object v : values) {
            if (v instanceof Number) total += ((Number) v).doubleValue();
        }
        return total;
    }

    synchronized Reducer getReducer() {
        return reducer;
    }

    /** Indexes the documents changed since the last update, then returns every row. */
    synchronized List<Row> updateIndex() throws CouchbaseLiteException {
        if (mapper == null) throw new CouchbaseLiteException("view " + name + " has no map function", 404);
        for (Document doc : database.changesSince(lastSequence)) {
            Document.Rev rev;
            synchronized (database) {
                rev = doc.current;
            }
            lastSequence = Math.max(lastSequence, rev.sequence);
            List<Row> rows = new ArrayList<>();
            index.put(doc.getId(), rows);
            if (rev.deleted) continue;
            Map<String, Object> props = Json.decodeMap(rev.body);
            if (documentType != null && !documentType.equals(props.get("type"))) continue;
            try {
                mapper.map(props, (key, value) -> rows.add(new Row(doc.getId(), Json.encode(key), Json.encode(value))));
            } catch (RuntimeException e) {
                // a map function failing on one document leaves the rows emitted before the failure
            }
        }
        List<Row> all = new ArrayList<>();
        for (List<Row> rows : index.values()) all.addAll(rows);
        return all;
    }
}
