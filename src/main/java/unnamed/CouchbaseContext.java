package unnamed;

import java.io.File;

/** The app's storage as Couchbase Lite's Context: databases go under the app's files directory. */
public class CouchbaseContext implements com.couchbase.lite.Context {
    private final android.content.Context context;

    public CouchbaseContext(android.content.Context context) {
        this.context = context;
    }

    @Override
    public File getFilesDir() {
        return context.getFilesDir();
    }
}
