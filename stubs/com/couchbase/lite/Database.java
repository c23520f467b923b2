// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.Database: documents with revisions and
// attachments kept in memory, views, change notification for live queries and replications.
package com.couchbase.lite;

import com.couchbase.lite.replicator.Replication;

import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Database {
    private final String name;
    private final Manager manager;
    private final Map<String, Document> docs = new LinkedHashMap<>();
    private final Map<String, View> views = new HashMap<>();
    final Map<String, byte[]> blobs = new HashMap<>();
    /** Replication checkpoints (last sequence done), by replication identity. */
    public final Map<String, Long> checkpoints = new HashMap<>();
    final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    long lastSequence;

    Database(String name, Manager manager) {
        this.name = name;
        this.manager = manager;
    }

    public String getName() {
        return name;
    }

    public synchronized View getView(String name) {
        return views.computeIfAbsent(name, n -> new View(this, n));
    }

    /** Never null: an unknown id gives a Document with no revision yet. */
    public synchronized Document getDocument(String id) {
        return docs.computeIfAbsent(id, i -> new Document(this, i));
    }

    /** Null when the document has never been saved or is deleted. */
    public synchronized Document getExistingDocument(String id) {
        Document doc = docs.get(id);
        return doc == null || doc.getCurrentRevision() == null ? null : doc;
    }

    public Document createDocument() {
        return getDocument(UUID.randomUUID().toString().replace("-", ""));
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this, remote, true);
    }

    public Replication createPushReplication(URL remote) {
        return new Replication(this, remote, false);
    }

    public void delete() throws CouchbaseLiteException {
        synchronized (this) {
            docs.clear();
            views.clear();
            blobs.clear();
            checkpoints.clear();
        }
        manager.forget(this);
    }

    /** Drops the decoded revisions cached in the documents; they are read again from the store. */
    public synchronized void clearDocumentCache() {
        for (Document doc : docs.values()) {
            doc.cached = null;
        }
    }

    /**
     * Takes a plain Runnable called with no event; Couchbase Lite's listener is a
     * Database.ChangeListener given a ChangeEvent.
     */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    /** Saved documents whose latest change has a sequence above since, in sequence order. */
    synchronized List<Document> changesSince(long since) {
        List<Document> out = new ArrayList<>();
        for (Document d : docs.values()) {
            if (d.current != null && d.current.sequence > since) out.add(d);
        }
        out.sort(Comparator.comparingLong(d -> d.current.sequence));
        return out;
    }

    /**
     * The current revisions changed after since, in sequence order, as replicated: attachment
     * bodies inline (base64 "data"), the local sequence under "_local_seq".
     */
    @SuppressWarnings("unchecked")
    public synchronized List<Map<String, Object>> changedRevisions(long since) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Document d : changesSince(since)) {
            Map<String, Object> props = Json.decodeMap(d.current.body);
            Map<String, Object> atts = (Map<String, Object>) props.get("_attachments");
            if (atts != null) {
                for (Object a : atts.values()) {
                    Map<String, Object> att = (Map<String, Object>) a;
                    att.remove("stub");
                    att.put("data", Base64.getEncoder().encodeToString(blobs.get((String) att.get("digest"))));
                }
            }
            props.put("_local_seq", d.current.sequence);
            out.add(props);
        }
        return out;
    }

    /** Keeps an attachment body by digest and returns its stub. */
    synchronized Map<String, Object> storeBlob(byte[] bytes, String contentType, int revpos) {
        String digest = "md5-" + Document.hex("MD5", bytes);
        blobs.put(digest, bytes);
        Map<String, Object> stub = new LinkedHashMap<>();
        stub.put("content_type", contentType);
        stub.put("digest", digest);
        stub.put("length", bytes.length);
        stub.put("revpos", revpos);
        stub.put("stub", true);
        return stub;
    }

    void changed() {
        for (Runnable r : changeListeners) r.run();
    }

    /** Stores a revision made elsewhere (pulled), keeping its id; the higher revision wins. */
    public void forceInsert(Map<String, Object> properties) throws CouchbaseLiteException {
        Document doc = getDocument((String) properties.get("_id"));
        if (doc.insertRemote(properties)) changed();
    }
}
