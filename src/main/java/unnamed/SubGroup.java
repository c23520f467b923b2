package unnamed;

/** A map listed under its group in the left panel, with the number of tickets on it. */
public class SubGroup extends MapData {
    private double ticketCount;

    public SubGroup(String mapId, String mapName) {
        super(mapId, mapName);
    }

    public String getSubGroupId() {
        return getMapId();
    }

    public void setTicketCount(double ticketCount) {
        this.ticketCount = ticketCount;
    }
}
