package unnamed;

import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

/** The open project's database, as the records read it. */
public class DatabaseManager {
    public static final DatabaseManager instance = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return instance;
    }

    /** The current project's database, or null when no project is open. */
    public Database getDatabase() {
        ProjectSync project = AppConfig.getInstance().getCurrentProject();
        return project == null ? null : project.getDatabase();
    }

    public Database getDatabase2() {
        return getDatabase();
    }

    public Document getDocument(String id) {
        return getDatabase().getDocument(id);
    }

    public void clearDocumentCache() {
        getDatabase().clearDocumentCache();
    }

    public Document getExistingDocument(String id, Database database) {
        return DocumentRepository.getInstance().getExistingDocument(id, database);
    }
}
