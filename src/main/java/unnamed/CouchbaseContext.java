package unnamed;

import java.io.File;

/**
 * Hands Couchbase Lite the app's files directory, under which the Manager keeps its databases.
 */
public class CouchbaseContext implements com.couchbase.lite.Context {
    private final android.content.Context context;

    public CouchbaseContext(android.content.Context context) {
        this.context = context;
    }

    @Override
    public File getFilesDir() {
        // This is internal, app-private storage, not an external files directory.
        return context.getFilesDir();
    }
}
