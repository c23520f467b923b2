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

    /** The project's database (a valid local name made from the project name), created when missing if asked, or null. */
    public Database openProjectDatabase(String name, String encryptionKey, boolean create) {
        String local = name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        try {
            com.couchbase.lite.Manager manager = SessionManager.getInstance().getDatabaseManager();
            return create ? manager.getDatabase(local) : manager.getExistingDatabase(local);
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            return null;
        }
    }

    /** The project's own document (its id is the project id), or null. */
    public Document getProjectDocument(String projectId, Database database) {
        return projectId == null || database == null ? null : database.getExistingDocument(projectId);
    }

    /** "mapId,md5" of each map in the project's database ("ed/listmap"), to the callback. */
    public void fetchMapsForGroup(Database database, String projectName, boolean withKeys, QueryCallback callback) {
        java.util.ArrayList<String> maps = new java.util.ArrayList<>();
        try {
            for (com.couchbase.lite.QueryRow row : database.getView("ed/listmap").createQuery().run()) {
                Object renderinfo = row.getDocument().getProperties().get("renderinfo");
                maps.add(row.getSourceDocumentId() + "," + (renderinfo instanceof java.util.Map ? ((java.util.Map<?, ?>) renderinfo).get("md5") : ""));
            }
        } catch (Exception e) {
            callback.onError(e.getMessage());
            return;
        }
        callback.onSuccess(maps);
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

    /** How many unarchived tickets the current project holds (rows of "ed/countOfOpenTicketPerProjectMap", one ticket counted once). */
    public int countOpenTickets() {
        java.util.Set<String> ids = new java.util.HashSet<>();
        try {
            com.couchbase.lite.Query query = AppConfig.getInstance().getCurrentProject().getDatabase().getView("ed/countOfOpenTicketPerProjectMap").createQuery();
            query.setMapOnly(true);
            for (com.couchbase.lite.QueryEnumerator rows = query.run(); rows.hasNext(); ) {
                ids.add(rows.next().getSourceDocumentId());
            }
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            return 0;
        }
        return ids.size();
    }
}
