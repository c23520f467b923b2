package unnamed;

/** A map listed under its group in the left panel, with the number of tickets on it. */
public class SubGroup extends MapData {
    /**
     * Held as a double although it counts tickets. setTicketCount and setCount both write it.
     */
    private double ticketCount;
    private int order;

    public SubGroup(String mapId, String mapName) {
        super(mapId, mapName);
    }

    /**
     * getSubGroupId and getId both return the map id, so a sub group shares its map's identity.
     */
    public String getSubGroupId() {
        return getMapId();
    }

    public void setTicketCount(double ticketCount) {
        this.ticketCount = ticketCount;
    }

    public String getId() {
        return getMapId();
    }

    public String getName() {
        return getMapName();
    }

    public double getCount() {
        return ticketCount;
    }

    public void setCount(double count) {
        ticketCount = count;
    }

    /** The map's place in its group's list. */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
