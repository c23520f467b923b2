// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.replicator.Replication: pulls documents
// from, or pushes them to, a sync endpoint over HTTP (stubs/standin/SyncEndpoints speaks the same:
// GET <remote>/_changes?since=..&filter=..&<params> and POST <remote>/_bulk_docs), one-shot or
// continuous, with checkpoints kept in the local database. Listeners have the build's own
// errorEvent besides changed.
package com.couchbase.lite.replicator;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Json;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Replication {
    public enum ReplicationStatus { REPLICATION_STOPPED, REPLICATION_OFFLINE, REPLICATION_IDLE, REPLICATION_ACTIVE }

    public interface ChangeListener {
        void changed(ChangeEvent event);

        void errorEvent(String errorMessage);
    }

    public static class ChangeEvent {
        private final Replication source;

        ChangeEvent(Replication source) {
            this.source = source;
        }

        public Replication getSource() {
            return source;
        }
    }

    /** How long a continuous replication waits between two polls of the remote, in ms. */
    public static long pollInterval = 500;

    private final Database db;
    private final URL remote;
    private final boolean pull;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable onLocalChange = this::wake;
    private boolean continuous;
    private String filter;
    private Map<String, Object> filterParams;
    private Map<String, Object> headers;
    private List<String> docIds;
    private volatile ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;
    private volatile Throwable lastError;
    private volatile int changesCount;
    private volatile int completedChangesCount;
    private Thread thread;
    private String lastReported;

    public Replication(Database db, URL remote, boolean pull) {
        this.db = db;
        this.remote = remote;
        this.pull = pull;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setFilterParams(Map<String, Object> filterParams) {
        this.filterParams = filterParams;
    }

    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers == null ? null : new HashMap<>(headers);
    }

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public Database getLocalDatabase() {
        return db;
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    public Throwable getLastError() {
        return lastError;
    }

    public int getChangesCount() {
        return changesCount;
    }

    public int getCompletedChangesCount() {
        return completedChangesCount;
    }

    public synchronized boolean isRunning() {
        return thread != null;
    }

    public synchronized void start() {
        if (thread != null) return;
        lastError = null;
        thread = new Thread(this::run, (pull ? "pull " : "push ") + remote);
        thread.setDaemon(true);
        if (!pull) db.addChangeListener(onLocalChange);
        thread.start();
    }

    public synchronized void stop() {
        if (thread == null) return;
        Thread t = thread;
        thread = null;
        db.removeChangeListener(onLocalChange);
        t.interrupt();
    }

    public void restart() {
        stop();
        start();
    }

    private synchronized void wake() {
        notifyAll();
    }

    private synchronized boolean current() {
        return thread == Thread.currentThread();
    }

    /** Tells the listeners when the status or the counts changed since they were last told. */
    private void setStatus(ReplicationStatus s) {
        status = s;
        String now = s + " " + completedChangesCount + "/" + changesCount + " " + lastError;
        if (now.equals(lastReported)) return;
        lastReported = now;
        for (ChangeListener l : listeners) l.changed(new ChangeEvent(this));
    }

    private void run() {
        setStatus(ReplicationStatus.REPLICATION_ACTIVE);
        while (current()) {
            try {
                if (pull) pullOnce(); else pushOnce();
                lastError = null;
                if (!continuous) break;
                setStatus(ReplicationStatus.REPLICATION_IDLE);
            } catch (IOException | CouchbaseLiteException | RuntimeException e) {
                lastError = e;
                reportError(e.getMessage());
                if (!continuous) break;
                setStatus(ReplicationStatus.REPLICATION_OFFLINE);
            }
            synchronized (this) {
                try {
                    if (thread == Thread.currentThread()) wait(pollInterval);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        synchronized (this) {
            if (thread == Thread.currentThread()) {
                thread = null;
                db.removeChangeListener(onLocalChange);
            }
        }
        setStatus(ReplicationStatus.REPLICATION_STOPPED);
    }

    private void reportError(String message) {
        RemoteRequest.errorMessage = message;
        for (ChangeListener l : listeners) l.errorEvent(message);
    }

    private String checkpointKey() {
        return (pull ? "pull " : "push ") + remote + " " + filter + " " + filterParams + " " + docIds;
    }

    private long checkpoint() {
        synchronized (db) {
            Long seq = db.checkpoints.get(checkpointKey());
            return seq == null ? 0 : seq;
        }
    }

    private void saveCheckpoint(long seq) {
        synchronized (db) {
            db.checkpoints.put(checkpointKey(), seq);
        }
    }

    private static String enc(Object s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private void pullOnce() throws IOException, CouchbaseLiteException {
        StringBuilder q = new StringBuilder("/_changes?since=").append(checkpoint());
        if (docIds != null) {
            q.append("&filter=_doc_ids&doc_ids=").append(enc(new String(Json.encode(docIds), StandardCharsets.UTF_8)));
        } else if (filter != null) {
            q.append("&filter=").append(enc(filter));
            if (filterParams != null) {
                for (Map.Entry<String, Object> p : filterParams.entrySet()) q.append('&').append(enc(p.getKey())).append('=').append(enc(p.getValue()));
            }
        }
        Map<String, Object> answer = (Map<String, Object>) RemoteRequest.send("GET", new URL(remote + q.toString()), headers, null);
        List<Map<String, Object>> results = (List<Map<String, Object>>) answer.get("results");
        if (!results.isEmpty()) {
            changesCount += results.size();
            setStatus(ReplicationStatus.REPLICATION_ACTIVE);
            for (Map<String, Object> change : results) {
                db.forceInsert((Map<String, Object>) change.get("doc"));
                completedChangesCount++;
            }
        }
        saveCheckpoint(((Number) answer.get("last_seq")).longValue());
    }

    @SuppressWarnings("unchecked")
    private void pushOnce() throws IOException {
        // Push takes every changed document and ignores docIds, filter and filterParams, which
        // only alter the checkpoint key. Couchbase Lite's push replication sends only the listed
        // documents, or only those that pass the named filter.
        List<Map<String, Object>> docs = db.changedRevisions(checkpoint());
        if (docs.isEmpty()) return;
        long last = 0;
        for (Map<String, Object> d : docs) last = Math.max(last, ((Number) d.remove("_local_seq")).longValue());
        changesCount += docs.size();
        setStatus(ReplicationStatus.REPLICATION_ACTIVE);
        Map<String, Object> body = new HashMap<>();
        body.put("docs", docs);
        List<Map<String, Object>> answer = (List<Map<String, Object>>) RemoteRequest.send("POST", new URL(remote + "/_bulk_docs"), headers, body);
        for (Map<String, Object> r : answer) {
            if (r.get("error") != null) {
                RemoteRequest.failedIds.add((String) r.get("id"));
                reportError(r.get("id") + ": " + r.get("error") + " " + r.get("reason"));
            }
        }
        completedChangesCount += docs.size();
        saveCheckpoint(last);
    }
}
