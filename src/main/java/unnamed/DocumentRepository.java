package unnamed;

import com.couchbase.lite.Database;
import com.couchbase.lite.Attachment;
import com.couchbase.lite.Document;
import com.couchbase.lite.QueryRow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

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

    /** The attachments (tiles_*.tar, single tiles, the SVG) of a map document of the open project. */
    public List<Attachment> getAttachments(String mapId) {
        return AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(mapId).getCurrentRevision().getAttachments();
    }

    /**
     * The tickets of group groupId placed on map mapId, archived or not as asked, read through
     * the "ed/allmaptickets" view (key [email or type, project, map]). The filter is applied by the caller.
     */
    public void loadMarkerTickets(TicketFilter filter, String mapId, String groupId, boolean archived,
                                  Function2<ArrayList<TicketRef>, String, Unit> callback) {
        try {
            Database db = AppConfig.getInstance().getCurrentProject().getDatabase();
            LinkedHashMap<String, TicketRef> tickets = new LinkedHashMap<>();
            for (QueryRow row : db.getView("ed/allmaptickets").createQuery().run()) {
                List<?> key = (List<?>) row.getKey();
                Document doc = row.getDocument();
                if (!mapId.equals(key.get(2)) || !groupId.equals(doc.getProperty("groupId"))) continue;
                if (doc.getProperty("location") == null || (doc.getProperty("archived") != null) != archived) continue;
                tickets.put(doc.getId(), new TicketRef(doc.getId()));
            }
            callback.invoke(new ArrayList<>(tickets.values()), null);
        } catch (Exception e) {
            callback.invoke(null, "" + e.getMessage());
        }
    }

    /** loadMarkerTickets with the answer to a QueryCallback. */
    public void fetchTicketsOnMap(TicketFilter filter, String mapId, String groupId, boolean archived, QueryCallback callback) {
        loadMarkerTickets(filter, mapId, groupId, archived, (tickets, error) -> {
            if (error == null) callback.onSuccess(tickets); else callback.onError(error);
            return Unit.INSTANCE;
        });
    }

    /** Whether the map document is an SVG drawing (its "isSVG" flag). */
    public boolean isSvgMap(String mapId) {
        return Boolean.TRUE.equals(getDatabase2().getDocument(mapId).getProperty("isSVG"));
    }

    /** Whether the map document carries a geo overlay (fileInfo.geoOverlay). */
    public boolean hasFileGeoOverlay(String mapId) {
        Object info = getDatabase2().getDocument(mapId).getProperty("fileInfo");
        return info instanceof Map && ((Map<?, ?>) info).get("geoOverlay") != null;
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

    /** The ids of the open project's tickets that carry one of the tags, to the callback. */
    public void queryTicketsByTags(List<String> tags, kotlin.jvm.functions.Function1<List<String>, Unit> callback) {
        List<String> ids = new ArrayList<>();
        try {
            for (QueryRow row : ViewRegistry.ticketView(getDatabase2(), "lastModifiedDate").createQuery().run()) {
                List<?> tagsOfTicket = (List<?>) ((List<?>) row.getValue()).get(8);
                if (!java.util.Collections.disjoint(tagsOfTicket, tags)) ids.add(row.getSourceDocumentId());
            }
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            ids.clear();
        }
        callback.invoke(ids);
    }
}
