package unnamed;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

/**
 * Reads and opens the app's Couchbase Lite databases: the users database and one per project.
 */
public class DocumentRepository {
    /** Receives the result of a query made for a screen, or why it failed. */
    public interface QueryCallback {
        void onSuccess(Object result);

        void onError(String errorMessage);
    }

    private static DocumentRepository instance;

    public static synchronized DocumentRepository getInstance() {
        if (instance == null) {
            instance = new DocumentRepository();
        }
        return instance;
    }

    /** The saved document with that id in the database, or null. */
    public Document getExistingDocument(String id, Database database) {
        return database.getExistingDocument(id);
    }
}
