package unnamed;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

/**
 * Reads and opens the app's Couchbase Lite databases: the users database and one per project.
 */
public class DocumentRepository {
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
