// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.Manager: opens named databases kept in
// memory, one set per files directory of the Context (shared by every Manager of that directory).
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Manager {
    private static final Map<String, Map<String, Database>> OPEN = new HashMap<>();
    private final Map<String, Database> databases;

    /**
     * The options are ignored here; Couchbase Lite applies them, such as read-only.
     */
    public Manager(Context context, ManagerOptions options) throws IOException {
        File dir = new File(context.getFilesDir(), "cblite");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        synchronized (OPEN) {
            databases = OPEN.computeIfAbsent(dir.getCanonicalPath(), k -> new HashMap<>());
        }
    }

    /** Opens the database, creating it when missing; the name rule is stock Couchbase Lite's. */
    public Database getDatabase(String name) throws CouchbaseLiteException {
        if (name == null || !name.matches("^[a-z][a-z0-9_$()+/-]*$")) {
            throw new CouchbaseLiteException("invalid database name: " + name, 400);
        }
        synchronized (databases) {
            return databases.computeIfAbsent(name, n -> new Database(n, this));
        }
    }

    /** The open database of that name, or null when none was made. */
    public Database getExistingDatabase(String name) {
        synchronized (databases) {
            return databases.get(name);
        }
    }

    void forget(Database db) {
        synchronized (databases) {
            databases.remove(db.getName(), db);
        }
    }
}
