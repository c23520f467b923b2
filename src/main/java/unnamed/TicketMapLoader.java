/*
 * Builds the project's map list, grouped and sorted, with open ticket counts, and hands it to a
 * callback. loadAll starts a fixed chain. loadTicketCounts fills the parallel mapIds and
 * ticketCounts lists from a reduced view, then calls loadMapRecords. That method reads every map
 * row, indexes its tags into tagGroups and collects MapRecord objects and group ids, then calls
 * buildGroups to assemble EDMapGroup objects. Only groups is replaced on each load; mapIds,
 * ticketCounts and tagGroups are only appended to, so a later load adds to what earlier loads
 * left.
 */
package unnamed;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.couchbase.lite.support.LazyJsonArray;
import com.dradenia.edcontrols.R;
import com.dradenia.model.ticket.EDMapGroup;
import com.dradenia.model.ticket.EDMapSubGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TicketMapLoader {

    /**
     * Stays null until a load runs; loadMapRecords or handleEmptyResult then assign a new list.
     */
    public ArrayList<EDMapGroup> groups;
    /**
     * Parallel to ticketCounts: the count string at index i belongs to the map id at index i,
     * which buildGroups finds with indexOf.
     */
    public ArrayList<String> mapIds = new ArrayList<String>();
    public ArrayList<String> ticketCounts = new ArrayList<String>();
    public LoadCallback callback;
    /**
     * Taken from isCurrentUserReporterOnly; in buildGroups it lets a map with no open tickets stay
     * listed if the user is a reporter on that map.
     */
    public boolean showAllMaps;

    // Maps tags to a hashmap of group IDs to sets of maps in the group with that tag
    public Map<String, HashMap<String, Set<String>>> tagGroups = new HashMap<String, HashMap<String, Set<String>>>();
    /**
     * Adds a geomap group at the front of the result, and lets loadMapRecords continue past an
     * empty map query.
     */
    public boolean showGeomap;
    public Context context;

    public TicketMapLoader(LoadCallback callback, boolean showGeomap, Context context) {
        this.callback = callback;
        this.showGeomap = showGeomap;
        this.showAllMaps = TicketRepository.getInstance().isCurrentUserReporterOnly();
        this.context = context;
    }

    /**
     * Treats the row value as a list of tags and files the document id under each tag, then under
     * the document's groupId, creating the inner map and set the first time. For example, doc "m1"
     * in group "g1" with tags ["a","b"] gives {a:{g1:{m1}}, b:{g1:{m1}}}. A repeated tag adds
     * nothing, because the ids sit in a set. Rows with a null value are skipped.
     */
    public void indexRow(QueryRow row) {
        Document doc = row.getDocument();

        if (row.getValue() != null) {
            LazyJsonArray<String> values = (LazyJsonArray<String>) row.getValue();
            for (String tag : values) {
                if (tagGroups.containsKey(tag)) {
                    HashMap<String, Set<String>> groups = tagGroups.get(tag);
                    if (groups.containsKey(doc.getProperty("groupId").toString())) {
                        Set<String> groupIds = groups.get(doc.getProperty("groupId").toString());
                        groupIds.add(doc.getId());
                    } else {
                        Set<String> groupIds = new HashSet<String>();
                        groupIds.add(doc.getId());
                        groups.put(doc.getProperty("groupId").toString(), groupIds);
                    }
                } else {
                    HashMap<String, Set<String>> groups = new HashMap<String, Set<String>>();
                    Set<String> groupIds = new HashSet<String>();
                    groupIds.add(doc.getId());
                    groups.put(doc.getProperty("groupId").toString(), groupIds);
                    tagGroups.put(tag, groups);
                }
            }
        }
    }


    public void loadAll() throws CouchbaseLiteException {
        loadTicketCounts();
    }

    public final void loadMapRecords() throws CouchbaseLiteException {
        final ArrayList<MapRecord> records = new ArrayList<MapRecord>();
        final HashSet<String> groupIds = new HashSet<String>();
        View theView = AppConfig.getInstance()
                .getCurrentProject()
                .getDatabase()
                .getView(String.format("%s/%s", "ed", "listmap"));
        LiveQuery query = theView.createQuery().toLiveQuery();
        query
                .getStartKey();
        query
                .getEndKey();

        // The query runs synchronously once and is stopped at once, so no live updates follow.
        QueryEnumerator result = query.run();
        query.stop();
        // handleEmptyResult has already reported an empty list here. When showGeomap is set, an
        // empty result falls through so buildGroups can still add the geomap group.
        if (handleEmptyResult(result) && !showGeomap) {
            return;
        }
        this.groups = new ArrayList<EDMapGroup>();
        while(result.hasNext()) {
            QueryRow row = result.next();
            Document doc = row.getDocument();
            // Both steps read the same row: tags go into tagGroups and fields into records, and
            // groupIds collects each distinct group.
            indexRow(row);
            readRecord(doc, records, groupIds);
        }
        buildGroups(records, groupIds);
    }

    public final void loadTicketCounts() throws CouchbaseLiteException {
        ProjectSync curProject = AppConfig.getInstance().getCurrentProject();
        View theView = AppConfig.getInstance()
                .getCurrentProject()
                .getDatabase()
                .getView(String.format("%s/%s", "ed", "countOfOpenTicketPerProjectMap"));
        Query query = theView.createQuery();
        // The key range runs from [docType, projectId, null] to [docType, projectId, {}]. Under
        // view collation null sorts first and objects sort last, so it takes every third key part
        // for this project.
        query
                .setStartKey(new Object[]{TicketRepository.getInstance().getVisibleValue("IB.EdBundle.Document.Ticket"), curProject.getProjectId(), null});
        query
                .setEndKey(new Object[]{TicketRepository.getInstance().getVisibleValue("IB.EdBundle.Document.Ticket"), curProject.getProjectId(), new HashMap(), });
        query.setGroupLevel(3);
        // The reduce step groups rows by the full key, so each row's value is the count for that map.
        query.setMapOnly(false);
        QueryEnumerator result = query.run();
        Iterator<QueryRow> it = result;
        while(it.hasNext()) {
            QueryRow r = it.next();
            LazyJsonArray<Object> key= (LazyJsonArray<Object>) r.getKey();
            ((ArrayList) mapIds).add(key.get(2));
            // The reduced value is kept as a string, such as "3.0", and buildGroups parses it
            // back.
            ticketCounts.add(r.getValue().toString());
        }
        // Counts must be loaded before the map records, because buildGroups reads mapIds and
        // ticketCounts.
        this.loadMapRecords();
    }

    /**
     * For each distinct group id, scans all records and turns the ones in that group into
     * subgroups. A group left with no subgroups is dropped, and the result goes to the callback
     * with tagGroups.
     */
    public void buildGroups(ArrayList<MapRecord> records, HashSet<String> groupIds) throws CouchbaseLiteException {
        ArrayList<String> groupIdArray = new ArrayList<String>(groupIds);
        for (int i=0;i<groupIdArray.size();i++) {
            EDMapGroup groupObject = new EDMapGroup();
            ArrayList<EDMapSubGroup> edMapSubGroupList = new ArrayList<EDMapSubGroup>();
            int totalCountOfTicket = 0;
            for (int s=0;s<records.size();s++) {
                if (groupIdArray.get(i).equals(records.get(s).getGroupId())) {
                    EDMapSubGroup subGroup = new EDMapSubGroup();

                    subGroup.setEdMapId(records.get(s).getId());
                    subGroup.setEdMapName(records.get(s).getName());
                    subGroup.setEdGroupName(records.get(s).getGroup());
                    subGroup.setSvgMap(records.get(s).isSvg());
                    subGroup.setMapTagsList(records.get(s).getTags());

                    // Every matching record writes the group id and name again, so the last
                    // matching record's values stand.
                    groupObject.setEdGroupID(records.get(s).getGroupId());
                    groupObject.setEdMapGroupName(records.get(s).getGroup());

                    // load ticket counts for map ID
                    if (mapIds.contains(subGroup.getEdMapId())) {
                       // The stored string is parsed as a double and truncated: "3.0" gives 3.
                       int count  = (int)Double.parseDouble(ticketCounts.get(mapIds.indexOf(subGroup.getEdMapId())));
                       subGroup.setEdMapTicketCount(String.valueOf(count));
                       totalCountOfTicket += count;
                    } else if ((TicketRepository.getInstance().getRoleLevel(AppConfig.getInstance().getCurrentProject().getPresenter().getRoles()) == 1
                                    || (showAllMaps && TicketRepository.getInstance().isCurrentUserReporter(records.get(s).getId())))) {
                        subGroup.setEdMapTicketCount("0");
                    } else {
                        // Skips adding the subgroup, so the map is left out of the group.
                        continue;
                    }

                    edMapSubGroupList.add(subGroup);
                }
            }
            if (!edMapSubGroupList.isEmpty()) {
                // The group total is the sum of its maps' counts; maps with 3 and 2 give "5".
                groupObject.setEdMapGroupTicketCount(String.valueOf(totalCountOfTicket));
                Collections.sort(edMapSubGroupList, new SubGroupNameComparator());
                groupObject.setListEDMapSubGroup(edMapSubGroupList);
                this.groups.add(groupObject);
            }
        }

        // Sorting comes before the geomap insertion, so the geomap group stays at index 0 whatever
        // its name.
        Collections.sort(groups, new GroupNameComparator());
        if (showGeomap) {
            int geomapCount = countGeomapTickets();
            // The geomap group appears when it has tickets or the role level is 1; it has no
            // subgroups and a fixed id.
            if (geomapCount != 0 || TicketRepository.getInstance().getRoleLevel(AppConfig.getInstance().getCurrentProject().getPresenter().getRoles()) == 1) {
                EDMapGroup geomapGroup = new EDMapGroup();
                geomapGroup.setEdMapGroupName(context.getResources().getString(R.string.m_lbl_geomap));
                geomapGroup.setEdMapGroupTicketCount("" + geomapCount);
                geomapGroup.setListEDMapSubGroup(new ArrayList<EDMapSubGroup>());
                geomapGroup.setEdGroupID("EDGeomapGroupID");
                groups.add(0, geomapGroup);
            }
        }
        callback.onLoaded(groups, tagGroups);
    }

    /**
     * Returns true and reports an empty group list when the query has no rows; otherwise leaves
     * the state as it is.
     */
    public final boolean handleEmptyResult(QueryEnumerator result) {
        if (result.getCount() == 0) {
            groups = new ArrayList<EDMapGroup>();
            callback.onLoaded(groups, tagGroups);
            return true;
        }
        return false;
    }

    /**
     * Counts the rows whose keys start with [docType, "EDGeomapMapID", "unarchived"].
     */
    public int countGeomapTickets() throws CouchbaseLiteException {
        String docType = TicketRepository.getInstance().getVisibleValue("IB.EdBundle.Document.Ticket");
        final View theView = AppConfig.getInstance()
                .getCurrentProject()
                .getDatabase()
                .getView(String.format("%s/%s", "ed", "MAP_TICKETS"));
        Query query = theView.createQuery();
        // Because the query is descending, the start key carries the highest fourth part ({}) and
        // the end key the lowest (null), which reverses the ascending form.
        query.setStartKey(new Object[]{docType, "EDGeomapMapID", "unarchived", new HashMap()});
        query.setEndKey(new Object[]{docType, "EDGeomapMapID", "unarchived", null});
        query.setDescending(true);
        QueryEnumerator qenum = query.run();
        return qenum.getCount();
    }


    /**
     * Copies one map document into a MapRecord and records its group id. groupId, group, _id and
     * name must be present and non-null, because toString is called on each of them.
     */
    public final void readRecord(Document doc, ArrayList<MapRecord> records, HashSet<String> groupIds) {
        MapRecord record = new MapRecord();
        record.setGroupId(doc.getProperty("groupId").toString());
        record.setGroup(doc.getProperty("group").toString());
        record.setId(doc.getProperty("_id").toString());
        record.setName(doc.getProperty("name").toString());
        // A missing isSVG gives false; otherwise Boolean.valueOf yields true only for the text
        // "true", in any case.
        record.setSvg(doc.getProperties().containsKey("isSVG") ? Boolean.valueOf(doc.getProperty("isSVG").toString()) : false);
        // tags is set only when present and non-null, and is cast to a list of strings.
        if (doc.getProperties().containsKey("tags") && doc.getProperty("tags") != null) {
            record.setTags((List<String>)doc.getProperty("tags"));
        }
        groupIds.add(doc.getProperty("groupId").toString());
        records.add(record);
    }

    /**
     * Orders subgroups by map name without regard to case; a null name throws.
     */
    public class SubGroupNameComparator implements Comparator<EDMapSubGroup> {

        public SubGroupNameComparator() {
        }

        @Override
        public int compare(EDMapSubGroup s1, EDMapSubGroup s2) {
            return s1.getEdMapName().toLowerCase().compareToIgnoreCase(s2.getEdMapName().toLowerCase());
        }
    }

    /**
     * map record
     */
    public class MapRecord {
        public String id;
        public String groupId;
        public String name;
        public String group;
        public List<String> tags;
        public boolean svg;

        public MapRecord() {
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns a new empty list when no tags were set, so setMapTagsList receives a list and
         * not null.
         */
        public List<String> getTags() {
            return tags == null ? new ArrayList<String>() : tags;
        }

        public boolean isSvg() {
            return svg;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroup() {
            return group;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setSvg(boolean svg) {
            this.svg = svg;
        }
    }


    /**
     * Orders groups by lowercased group name, so "alpha" sorts before "Beta".
     */
    public class GroupNameComparator implements Comparator<EDMapGroup> {

        public GroupNameComparator() {
        }

        @Override
        public int compare(EDMapGroup g1, EDMapGroup g2) {
            return g1.getEdMapGroupName().toLowerCase().compareTo(g2.getEdMapGroupName().toLowerCase());
        }
    }
}
