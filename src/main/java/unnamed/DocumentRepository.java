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

    /**
     * Created on first use. The lock keeps two threads from each making an instance.
     */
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
        // Lowercased, and every character outside a-z, 0-9 and _ becomes _, so "My Project-1"
        // opens "my_project_1". Names that differ only in those characters ("a-b", "a b") share
        // one database.
        String local = name.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        try {
            com.couchbase.lite.Manager manager = SessionManager.getInstance().getDatabaseManager();
            // With create the database is made when missing; without it a missing database gives
            // null. A Couchbase failure also gives null.
            return create ? manager.getDatabase(local) : manager.getExistingDatabase(local);
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            return null;
        }
    }

    /** The project's own document (its id is the project id), or null. */
    public Document getProjectDocument(String projectId, Database database) {
        // Null when either argument is null.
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
                // The map is matched on key part 2, but the group comes from the document itself.
                if (!mapId.equals(key.get(2)) || !groupId.equals(doc.getProperty("groupId"))) continue;
                // Tickets without a location are not placed on the map. Any archived property,
                // whatever its value, makes a ticket count as archived.
                if (doc.getProperty("location") == null || (doc.getProperty("archived") != null) != archived) continue;
                // Keyed by document id, so a ticket with several view rows is listed once, in the
                // order first seen.
                tickets.put(doc.getId(), new TicketRef(doc.getId()));
            }
            callback.invoke(new ArrayList<>(tickets.values()), null);
        } catch (Exception e) {
            // The message is prefixed with "" so the error is never null, even when getMessage()
            // is null. A null error is what tells fetchTicketsOnMap the call succeeded.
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
        // A missing or non-boolean flag counts as false.
        return Boolean.TRUE.equals(getDatabase2().getDocument(mapId).getProperty("isSVG"));
    }

    /** Whether the map document carries a geo overlay (fileInfo.geoOverlay). */
    public boolean hasFileGeoOverlay(String mapId) {
        Object info = getDatabase2().getDocument(mapId).getProperty("fileInfo");
        // False when fileInfo is missing or not a map.
        return info instanceof Map && ((Map<?, ?>) info).get("geoOverlay") != null;
    }

    /** "mapId,md5" of each map in the project's database ("ed/listmap"), to the callback. */
    public void fetchMapsForGroup(Database database, String projectName, boolean withKeys, QueryCallback callback) {
        java.util.ArrayList<String> maps = new java.util.ArrayList<>();
        try {
            for (com.couchbase.lite.QueryRow row : database.getView("ed/listmap").createQuery().run()) {
                Object renderinfo = row.getDocument().getProperties().get("renderinfo");
                // When renderinfo is not a map the entry ends in an empty md5, as "mapId,".
                maps.add(row.getSourceDocumentId() + "," + (renderinfo instanceof java.util.Map ? ((java.util.Map<?, ?>) renderinfo).get("md5") : ""));
            }
        } catch (Exception e) {
            // On failure the rows collected so far are dropped and onSuccess is not called.
            callback.onError(e.getMessage());
            return;
        }
        callback.onSuccess(maps);
    }

    /** The open project: its database and project id. */
    public static ProjectSync getDatabase() {
        return AppConfig.getInstance().getCurrentProject();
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
        // A set of document ids, so a ticket that emits several rows is counted once.
        java.util.Set<String> ids = new java.util.HashSet<>();
        try {
            com.couchbase.lite.Query query = AppConfig.getInstance().getCurrentProject().getDatabase().getView("ed/countOfOpenTicketPerProjectMap").createQuery();
            // Map-only skips the view's reduce, so each row comes back on its own instead of as
            // one aggregate.
            query.setMapOnly(true);
            for (com.couchbase.lite.QueryEnumerator rows = query.run(); rows.hasNext(); ) {
                ids.add(rows.next().getSourceDocumentId());
            }
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            // A failed query reads as zero open tickets.
            return 0;
        }
        return ids.size();
    }

    /** The ids of the open project's tickets that carry one of the tags, to the callback. */
    public void queryTicketsByTags(List<String> tags, kotlin.jvm.functions.Function1<List<String>, Unit> callback) {
        List<String> ids = new ArrayList<>();
        try {
            for (QueryRow row : ViewRegistry.ticketView(getDatabase2(), "lastModifiedDate").createQuery().run()) {
                // Part 8 of the row value is the ticket's tag list.
                List<?> tagsOfTicket = (List<?>) ((List<?>) row.getValue()).get(8);
                if (!java.util.Collections.disjoint(tagsOfTicket, tags)) ids.add(row.getSourceDocumentId());
            }
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            // On failure the callback still runs, with an empty list.
            ids.clear();
        }
        callback.invoke(ids);
    }

    /** Receives the map groups found, with the group ids and map ids they were looked up for. */
    public interface GroupCallback {
        void onResult(Object groups, Object groupIds, Object mapIds);

        void onError(String errorMessage);
    }

    /** Keys collected by the group and item lookups. */
    public final ArrayList<String> tags = new ArrayList<>();

    /** The first part of the ticket count view's keys for this user: the type for role level 1, else the user's e-mail. */
    public static Object resolveUserKeyOf(DocumentRepository repository, String type) {
        return TicketRepository.getInstance().getVisibleValue(type);
    }

    /** The view counting the open project's tickets (key [type or e-mail, project, group, map, tags]). */
    public static com.couchbase.lite.View getTicketCountView(DocumentRepository repository) {
        return repository.getDatabase2().getView("ticketDocumentsCountInDatabase");
    }

    /**
     * The number of rows of view between startKey and endKey whose key part mapIndex is one of
     * mapIds (any when null) and whose tags hold one of tags (any when empty).
     */
    public static double countWithFilter(DocumentRepository repository, Database database, com.couchbase.lite.View view,
                                         List<?> startKey, List<?> endKey, int mapIndex, java.util.Set<String> mapIds,
                                         List<String> tags) {
        double count = 0;
        try {
            com.couchbase.lite.Query query = view.createQuery();
            query.setStartKey(startKey);
            query.setEndKey(endKey);
            // Map-only, so every emitted row is counted rather than one reduced value.
            query.setMapOnly(true);
            for (com.couchbase.lite.QueryEnumerator rows = query.run(); rows.hasNext(); ) {
                List<?> key = (List<?>) rows.next().getKey();
                // The tags sit right after the map id. With key [type, project, group, map, tags]
                // and mapIndex 3, the map is part 3 and the tags part 4; a shorter key has no
                // tags.
                Object rowTags = key.size() > mapIndex + 1 ? key.get(mapIndex + 1) : null;
                // Once mapIds is given, a key too short to hold part mapIndex never matches. Once
                // tags is non-empty, a row without a tag list never matches.
                if ((mapIds == null || key.size() > mapIndex && mapIds.contains(key.get(mapIndex)))
                        && (tags == null || tags.isEmpty() || rowTags instanceof List && !java.util.Collections.disjoint((List<?>) rowTags, tags))) {
                    count++;
                }
            }
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            // A failed query counts as 0.
            return 0;
        }
        return count;
    }

    /**
     * The maps of group groupId in project projectId ("ed/listmap"), as SubGroups sorted by name, to
     * the callback; when mapIds is not empty only those maps.
     */
    public static void fetchMapsForTags(DocumentRepository repository, Database database, String groupId,
                                        java.util.Set<String> mapIds, java.util.Set<String> ticketMapIds,
                                        List<String> tags, String projectId, QueryCallback callback) {
        ArrayList<SubGroup> maps = new ArrayList<>();
        try {
            for (com.couchbase.lite.QueryEnumerator rows = database.getView("ed/listmap").createQuery().run(); rows.hasNext(); ) {
                Document doc = rows.next().getDocument();
                // A null projectId accepts any project, a null groupId matches no map, and a null
                // or empty mapIds keeps every map of the group.
                if ((projectId == null || projectId.equals(doc.getProperty("project"))) && groupId != null
                        && groupId.equals(doc.getProperty("groupId")) && (mapIds == null || mapIds.isEmpty() || mapIds.contains(doc.getId()))) {
                    // A map without a name gets the text "null".
                    SubGroup map = new SubGroup(doc.getId(), "" + doc.getProperty("name"));
                    map.setSvg(Boolean.TRUE.equals(doc.getProperty("isSVG")));
                    maps.add(map);
                }
            }
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            callback.onError(e.getMessage());
            return;
        }
        // Sorted case-insensitively. The order is set after sorting, so it runs 0..n-1 in the
        // shown order.
        maps.sort((a, b) -> a.getMapName().compareToIgnoreCase(b.getMapName()));
        for (int i = 0; i < maps.size(); i++) {
            maps.get(i).setOrder(i);
        }
        callback.onSuccess(maps);
    }

    /** Where audit list changes are announced. */
    public static DocumentRepository getChangeNotifier() {
        return getInstance();
    }

    public void setListener(MessageCallback listener) {
        this.listener = listener;
    }

    /**
     * The open project's published, unarchived audit templates ("ed/listtemplate") grouped by their
     * groupId as MapGroups sorted by name, each template an EDTemplateSubGroup whose value is its
     * number of open audits (checked when it has any); a group's value is the sum of its templates'.
     */
    public void fetchTemplateGroups(String projectId, boolean withTemplates, QueryCallback callback) {
        Map<String, MapGroup> groups = new LinkedHashMap<>();
        // Open audits per template id (key part 2) of this project (key part 1). They are kept as
        // sets of audit ids, so an audit emitting several rows is counted once.
        Map<String, java.util.Set<String>> openAudits = new java.util.HashMap<>();
        try {
            Database database = getDatabase2();
            com.couchbase.lite.Query audits = database.getView("ed/countOfOpenAuditPerProjectTemplate").createQuery();
            audits.setMapOnly(true);
            for (com.couchbase.lite.QueryEnumerator rows = audits.run(); rows.hasNext(); ) {
                QueryRow row = rows.next();
                List<?> key = (List<?>) row.getKey();
                if (projectId != null && projectId.equals(key.get(1))) {
                    openAudits.computeIfAbsent("" + key.get(2), k -> new java.util.HashSet<>()).add(row.getSourceDocumentId());
                }
            }
            for (com.couchbase.lite.QueryEnumerator rows = database.getView("ed/listtemplate").createQuery().run(); rows.hasNext(); ) {
                QueryRow row = rows.next();
                List<?> key = (List<?>) row.getKey();
                Map<?, ?> template = (Map<?, ?>) row.getValue();
                // Rows without a group (part 0) or with a value in part 3 are skipped.
                if (key.get(0) == null || key.get(3) != null) continue;
                String groupId = key.get(0).toString();
                MapGroup group = groups.get(groupId);
                if (group == null) {
                    Object name = template.get("group");
                    // The group's name comes from the first of its templates read, or is the group
                    // id when that template has none.
                    groups.put(groupId, group = new MapGroup(groupId, name != null ? name.toString() : groupId));
                }
                com.dradenia.model.audits.EDTemplateSubGroup subGroup =
                        new com.dradenia.model.audits.EDTemplateSubGroup("" + key.get(2), "" + key.get(1));
                // The sub group's id is key part 2 as text, the same form as the openAudits keys,
                // so the lookup matches.
                java.util.Set<String> open = openAudits.get(subGroup.getId());
                subGroup.setValue(open == null ? 0 : open.size());
                subGroup.checked = subGroup.getValue() > 0;
                group.getSubGroups().add(subGroup);
                group.setValue(group.getValue() + subGroup.getValue());
            }
        } catch (com.couchbase.lite.CouchbaseLiteException | RuntimeException e) {
            callback.onError("" + e.getMessage());
            return;
        }
        ArrayList<MapGroup> result = new ArrayList<>(groups.values());
        result.sort((a, b) -> a.getGroupName().compareToIgnoreCase(b.getGroupName()));
        callback.onSuccess(result);
    }

    /** The action of the ticket list's print button: 0, print the listed tickets (the only one it offers). */
    public int getPrintOption() {
        return 0;
    }

    /** The ids of the open project's tickets that the ticket list shows under filter, in sort's order (what a print sends). */
    public ArrayList<String> getTicketIds(TicketSort sort, TicketFilter filter) {
        TicketQuery query = new TicketQuery();
        query.setSort(sort);
        query.setFilter(filter);
        ArrayList<String> ids = new ArrayList<>();
        // An array, so the lambda can write the size of the last page.
        int[] page = {0};
        do {
            // page[0] is read as soon as applyFilters returns, so only a page delivered by then
            // counts. The loop goes on while pages come back full: with a page size of 20, results
            // of 20, 20 and 7 need three calls.
            query.applyFilters((tickets, message) -> {
                page[0] = tickets.size();
                for (Object ticket : tickets) ids.add(((TicketRecord) ticket).getDocumentId());
                return kotlin.Unit.INSTANCE;
            });
        } while (page[0] == query.getPageSize());
        return ids;
    }
}
