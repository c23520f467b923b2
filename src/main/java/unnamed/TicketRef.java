package unnamed;

/** A ticket as a marker on a drawing: id, state, archived flag and its place in map units (64 px each at scale 1). */
public class TicketRef extends BaseDocument {
    private final double mapX;
    private final double mapY;

    public TicketRef(String documentId, String state, boolean archived, double mapX, double mapY) {
        super(documentId);
        setState(state);
        setArchived(archived);
        this.mapX = mapX;
        this.mapY = mapY;
    }

    public double getMapX() { return mapX; }
    public double getMapY() { return mapY; }
}
