package unnamed;

/** A map of the project as the ticket screens open it: its id, its name, and whether it is an SVG map. */
public class MapData {
    private final String mapId;
    private final String mapName;
    /**
     * False until setSvg is called.
     */
    private boolean svg;

    public MapData(String mapId, String mapName) {
        this.mapId = mapId;
        this.mapName = mapName;
    }

    public String getMapId() {
        return mapId;
    }

    public String getMapName() {
        return mapName;
    }

    public boolean isSvg() {
        return svg;
    }

    public void setSvg(boolean svg) {
        this.svg = svg;
    }
}
