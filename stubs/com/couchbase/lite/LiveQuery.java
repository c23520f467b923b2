// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.LiveQuery: a query that runs again after
// each database change and tells its listeners (on a background thread) when its rows changed.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveQuery extends Query {
    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final QueryEnumerator rows;

        ChangeEvent(QueryEnumerator rows) {
            this.rows = rows;
        }

        public QueryEnumerator getRows() {
            return rows;
        }
    }

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable onChange = this::update;
    private ExecutorService executor;
    private byte[] lastRows;

    LiveQuery(Database database, View view) {
        super(database, view);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void start() {
        if (executor != null) return;
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "LiveQuery " + view.getName());
            t.setDaemon(true);
            return t;
        });
        database.addChangeListener(onChange);
        update();
    }

    public synchronized void stop() {
        if (executor == null) return;
        database.removeChangeListener(onChange);
        executor.shutdown();
        executor = null;
    }

    private synchronized void update() {
        if (executor == null) return;
        // A run that throws is dropped here and no listener hears of it, whereas Couchbase Lite's
        // LiveQuery hands the error to its listeners in a ChangeEvent.
        executor.execute(() -> {
            try {
                List<QueryRow> rows = new ArrayList<>();
                List<Object> seen = new ArrayList<>();
                for (QueryRow r : run()) {
                    rows.add(r);
                    seen.add(Arrays.asList(r.getKey(), r.getValue(), r.getSourceDocumentId()));
                }
                byte[] now = Json.encode(seen);
                if (lastRows != null && Arrays.equals(lastRows, now)) return;
                lastRows = now;
                for (ChangeListener l : listeners) l.changed(new ChangeEvent(new QueryEnumerator(rows)));
            } catch (CouchbaseLiteException e) {
                // a view with no map function gives no rows to report
            }
        });
    }
}
