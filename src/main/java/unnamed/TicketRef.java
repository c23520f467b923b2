package unnamed;

import com.couchbase.lite.Document;

import java.util.Map;

/** A ticket as a marker on a drawing or the geo map: id, state, archived flag, map and group, its place in map units (64 px each at scale 1) and on the globe. */
public class TicketRef extends BaseDocument {
    private double mapX;
    private double mapY;
    private double latitude;
    private double longitude;
    private String mapId;
    private String groupId;

    /** The ticket as the open project's document holds it now. */
    public TicketRef(String documentId) {
        super(documentId);
        refresh();
    }

    /** Reads the state, archived flag, map, group and location again from the ticket's document. */
    public void refresh() {
        // Reads from whichever project is current at the call, so a refresh after a project switch
        // looks the id up in the new project's database.
        Document doc = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(getDocumentId());
        Object state = doc.getProperty("state");
        // The state is a map whose "state" entry holds the value, e.g. {"state": "started"} gives
        // "started". A map without that entry gives the text "null", anything else null.
        setState(state instanceof Map ? "" + ((Map<?, ?>) state).get("state") : null);
        // Any stored value counts as archived, whatever it is.
        setArchived(doc.getProperty("archived") != null);
        mapId = (String) doc.getProperty("map");
        groupId = (String) doc.getProperty("groupId");
        Map<?, ?> location = (Map<?, ?>) doc.getProperty("location");
        // Without a location the coordinates keep their last values, 0 on the first read.
        if (location != null) {
            mapX = number(location.get("x"));
            mapY = number(location.get("y"));
            latitude = number(location.get("latitude"));
            longitude = number(location.get("longitude"));
        }
    }

    private static double number(Object value) {
        // Missing or non-numeric coordinates read as 0.
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    /** Whether the ticket belongs on the map the filter shows (the geo map when it names none), archived as the filter asks. */
    public boolean matchesFilter(TicketFilter filter) {
        // A filter with no map id matches tickets on the geo map, stored under "EDGeomapMapID".
        // Tickets with a null map never match.
        String map = filter.getMapId() == null ? "EDGeomapMapID" : filter.getMapId();
        return map.equals(mapId) && filter.isArchived() == isArchived();
    }

    public double getMapX() { return mapX; }
    public double getMapY() { return mapY; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getMapId() { return mapId; }
    public String getGroupId() { return groupId; }
}
