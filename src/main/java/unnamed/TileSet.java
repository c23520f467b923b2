package unnamed;

/**
 * The tiles of a tiled map at one scale.
 */
public class TileSet {
    /**
     * Set once at construction; the field and getScale() give the same value.
     */
    public final double scale;

    public TileSet(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }
}
