// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.Document: a document's revision tree
// (every revision kept; the winning one is current), saving with optimistic _rev checks,
// attachments stored by digest, deletion as a tombstone revision.
package com.couchbase.lite;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Document {
    /** One stored revision: its JSON body (with _id, _rev, _attachments stubs) and its sequence. */
    static final class Rev {
        final String revId;
        final byte[] body;
        final long sequence;
        final boolean deleted;

        Rev(String revId, byte[] body, long sequence, boolean deleted) {
            this.revId = revId;
            this.body = body;
            this.sequence = sequence;
            this.deleted = deleted;
        }
    }

    private final Database database;
    private final String id;
    final Map<String, Rev> revs = new HashMap<>();
    Rev current;
    SavedRevision cached;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Database getDatabase() {
        return database;
    }

    /** Null when never saved or deleted. */
    public SavedRevision getCurrentRevision() {
        synchronized (database) {
            if (current == null || current.deleted) return null;
            if (cached == null || cached.rev != current) cached = new SavedRevision(this, current);
            return cached;
        }
    }

    public String getCurrentRevisionId() {
        SavedRevision rev = getCurrentRevision();
        return rev == null ? null : rev.getId();
    }

    public Map<String, Object> getProperties() {
        SavedRevision rev = getCurrentRevision();
        return rev == null ? null : rev.getProperties();
    }

    public Object getProperty(String key) {
        SavedRevision rev = getCurrentRevision();
        return rev == null ? null : rev.getProperty(key);
    }

    /**
     * Saves a new revision. "_rev" must name the current revision (absent or null for a new or
     * deleted document), else 409. "_attachments" stubs keep those attachments; without it the
     * new revision has none.
     */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        String prev = (String) properties.get("_rev");
        return save(properties, prev, false, Boolean.TRUE.equals(properties.get("_deleted")));
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(this, getCurrentRevision());
    }

    public boolean delete() throws CouchbaseLiteException {
        return save(new HashMap<>(), getCurrentRevisionId(), false, true) != null;
    }

    static int generation(String revId) {
        return revId == null ? 0 : Integer.parseInt(revId.substring(0, revId.indexOf('-')));
    }

    static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    SavedRevision save(Map<String, Object> properties, String prevRevId, boolean allowConflict, boolean deleting)
            throws CouchbaseLiteException {
        Rev rev;
        synchronized (database) {
            boolean live = current != null && !current.deleted;
            if (!allowConflict && (live ? !current.revId.equals(prevRevId) : prevRevId != null && (current == null || !prevRevId.equals(current.revId)))) {
                throw new CouchbaseLiteException("conflict: " + id + " is at " + (current == null ? null : current.revId), 409);
            }
            String parent = prevRevId != null ? prevRevId : current == null ? null : current.revId;
            if (parent != null && !revs.containsKey(parent)) throw new CouchbaseLiteException("unknown revision " + parent, 404);
            int gen = generation(parent) + 1;
            Map<String, Object> body = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                if (!e.getKey().startsWith("_")) body.put(e.getKey(), e.getValue());
            }
            body.put("_id", id);
            Map<String, Object> atts = (Map<String, Object>) properties.get("_attachments");
            if (atts != null && !atts.isEmpty() && !deleting) {
                Map<String, Object> parentAtts = parent == null ? null
                        : (Map<String, Object>) Json.decodeMap(revs.get(parent).body).get("_attachments");
                Map<String, Object> stubs = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : atts.entrySet()) {
                    Map<String, Object> a = (Map<String, Object>) e.getValue();
                    Object data = a.get("data");
                    if (data == null) {
                        Object old = parentAtts == null ? null : parentAtts.get(e.getKey());
                        if (old == null) throw new CouchbaseLiteException("missing attachment " + e.getKey(), 412);
                        stubs.put(e.getKey(), old);
                    } else {
                        byte[] bytes = data instanceof byte[] ? (byte[]) data : Base64.getDecoder().decode((String) data);
                        // In this stub storeBlob files the body under an md5 hex digest, while
                        // Couchbase Lite's attachment digests are sha1 in base64.
                        stubs.put(e.getKey(), database.storeBlob(bytes, (String) a.get("content_type"), gen));
                    }
                }
                body.put("_attachments", stubs);
            }
            if (deleting) body.put("_deleted", true);
            String revId = gen + "-" + hex("MD5", Json.encode(new Object[] { parent, body }));
            body.put("_rev", revId);
            rev = new Rev(revId, Json.encode(body), ++database.lastSequence, deleting);
            // Every revision body stays in this map for good, while Couchbase Lite prunes revision
            // history past its maximum tree depth and drops old bodies on compaction.
            revs.put(revId, rev);
            if (current == null || !allowConflict || current.revId.equals(parent) || wins(rev, current)) current = rev;
        }
        database.changed();
        return deleting ? null : new SavedRevision(this, rev);
    }

    /**
     * Compares generation first, then the revision id as a string. A tombstone can win here,
     * unlike Couchbase Lite, which prefers a live leaf over a deleted one when picking the winner.
     */
    private static boolean wins(Rev a, Rev b) {
        int c = Integer.compare(generation(a.revId), generation(b.revId));
        return c > 0 || c == 0 && a.revId.compareTo(b.revId) > 0;
    }

    /** A pulled revision (attachments inline as base64 "data", or stubs already held). */
    @SuppressWarnings("unchecked")
    boolean insertRemote(Map<String, Object> properties) throws CouchbaseLiteException {
        synchronized (database) {
            String revId = (String) properties.get("_rev");
            if (revs.containsKey(revId)) return false;
            Map<String, Object> body = new LinkedHashMap<>(properties);
            Map<String, Object> atts = (Map<String, Object>) body.get("_attachments");
            if (atts != null) {
                Map<String, Object> stubs = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : atts.entrySet()) {
                    Map<String, Object> a = (Map<String, Object>) e.getValue();
                    if (a.get("data") != null) {
                        byte[] bytes = Base64.getDecoder().decode((String) a.get("data"));
                        Object revpos = a.get("revpos");
                        stubs.put(e.getKey(), database.storeBlob(bytes, (String) a.get("content_type"),
                                revpos == null ? generation(revId) : ((Number) revpos).intValue()));
                    } else if (database.blobs.containsKey((String) a.get("digest"))) {
                        stubs.put(e.getKey(), a);
                    } else {
                        throw new CouchbaseLiteException("missing attachment body " + e.getKey(), 412);
                    }
                }
                body.put("_attachments", stubs);
            }
            Rev rev = new Rev(revId, Json.encode(body), ++database.lastSequence, Boolean.TRUE.equals(body.get("_deleted")));
            revs.put(revId, rev);
            if (current == null || wins(rev, current)) current = rev;
            return true;
        }
    }
}
