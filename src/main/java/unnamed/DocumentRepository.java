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

    /** The named database, created when missing, or null when it cannot be opened. */
    public Database openProjectDatabase(String name, String encryptionKey, boolean create) {
        try {
            return SessionManager.getInstance().getDatabaseManager().getDatabase(name);
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            return null;
        }
    }

    /** The project's own document (its id is the project id), or null. */
    public Document getProjectDocument(String projectId, Database database) {
        return projectId == null || database == null ? null : database.getExistingDocument(projectId);
    }

    /** The open project: its database and project id. */
    public static ProjectSync getDatabase() {
        return AppConfig.getInstance().getCurrentProject();
    }

    public static DocumentRepository getTicketInstance() {
        return getInstance();
    }

    public static DocumentRepository getDocumentHelper() {
        return getInstance();
    }

    /** The open project's database. */
    public Database getDatabase2() {
        return getDatabase().getDatabase();
    }

    /** Told the id of an audit whose list state (e.g. archived) changed. */
    public interface MessageCallback {
        void onMessage(String auditId);
    }

    public MessageCallback listener;

    /** The open project's id, or null when none is open. */
    public String getProjectId() {
        ProjectSync project = AppConfig.getInstance().getCurrentProject();
        return project == null ? null : project.getProjectId();
    }
}
