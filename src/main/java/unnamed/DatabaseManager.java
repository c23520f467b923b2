package unnamed;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.QueryEnumerator;
import com.dradenia.edcontrols.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /** Receives the map groups chosen in the ticket filter, with their group ids and map ids. */
    public interface GroupCallback extends DocumentRepository.GroupCallback {
    }

    /** Receives the result of a lookup, or why it failed. */
    public interface CouchbaseCallback {
        void onSuccess(Object object);

        void onError(String errorMessage);
    }

    public static DatabaseManager getDefault() {
        return instance;
    }

    /**
     * The map groups of project projectId as GroupData, sorted by name, each with its maps (SubGroups,
     * sorted by name) from the maps' groupId and group fields; the geo map group comes first when the
     * project has the geomap module.
     */
    public void fetchMapGroups(String projectId, boolean withMaps, CouchbaseCallback callback) {
        Map<String, GroupData> groups = new LinkedHashMap<>();
        try {
            for (QueryEnumerator rows = getDatabase().getView("ed/listmap").createQuery().run(); rows.hasNext(); ) {
                Document map = rows.next().getDocument();
                Object groupId = map.getProperty("groupId");
                if (groupId == null || !projectId.equals(map.getProperty("project"))) continue;
                GroupData group = groups.get(groupId.toString());
                if (group == null) {
                    groups.put(groupId.toString(), group = new GroupData(groupId.toString(), "" + map.getProperty("group")));
                }
                SubGroup subGroup = new SubGroup(map.getId(), "" + map.getProperty("name"));
                subGroup.setSvg(Boolean.TRUE.equals(map.getProperty("isSVG")));
                group.getSubGroups().add(subGroup);
            }
        } catch (CouchbaseLiteException | RuntimeException e) {
            callback.onError("" + e.getMessage());
            return;
        }
        ArrayList<GroupData> result = new ArrayList<>(groups.values());
        result.sort((a, b) -> a.getGroupName().compareToIgnoreCase(b.getGroupName()));
        for (GroupData group : result) {
            group.getSubGroups().sort((a, b) -> a.getMapName().compareToIgnoreCase(b.getMapName()));
            for (int i = 0; i < group.getSubGroups().size(); i++) {
                group.getSubGroups().get(i).setOrder(i);
            }
        }
        if (SessionManager.getSharedInstance().hasGeoMapModule()) {
            result.add(0, new GroupData("EDGeomapGroupID", SessionManager.getSharedInstance().getResourceString(R.string.m_lbl_geomap)));
        }
        callback.onSuccess(result);
    }

    /** Those of the project's map groups whose ids are in groupIds, with their ids and their maps' ids. */
    public void fetchSelectedMapGroups(final List<String> groupIds, String groupId, String subGroupId, String projectId,
                                       boolean withMaps, final GroupCallback callback) {
        fetchMapGroups(projectId, withMaps, new CouchbaseCallback() {
            @Override
            public void onSuccess(Object object) {
                ArrayList<GroupData> groups = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> mapIds = new ArrayList<>();
                for (Object o : (List<?>) object) {
                    GroupData group = (GroupData) o;
                    if (!groupIds.contains(group.getGroupId())) continue;
                    groups.add(group);
                    ids.add(group.getGroupId());
                    for (SubGroup map : group.getSubGroups()) {
                        mapIds.add(map.getMapId());
                    }
                }
                callback.onResult(groups, ids, mapIds);
            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    /**
     * How many tickets of the open project lie in group groupId on map mapId and pass the filter's
     * archived state, status and tags.
     */
    public double getTicketCount(String groupId, String mapId, TicketFilter filter) {
        Set<String> counted = new HashSet<>();
        try {
            for (QueryEnumerator rows = getDatabase().getView("ed/allmaptickets").createQuery().run(); rows.hasNext(); ) {
                Document ticket = rows.next().getDocument();
                Object state = ticket.getProperty("state") instanceof Map ? ((Map<?, ?>) ticket.getProperty("state")).get("state") : null;
                Object tags = ticket.getProperty("tags");
                if (groupId.equals(ticket.getProperty("groupId")) && mapId.equals(ticket.getProperty("map"))
                        && (ticket.getProperty("archived") != null) == filter.isArchived()
                        && (filter.getStatus() == null || filter.getStatus().equals(state))
                        && (filter.getTags().isEmpty() || tags instanceof List && !java.util.Collections.disjoint((List<?>) tags, filter.getTags()))) {
                    counted.add(ticket.getId());
                }
            }
        } catch (CouchbaseLiteException e) {
            return 0;
        }
        return counted.size();
    }
}
