package unnamed;

import java.util.ArrayList;

/**
 * A map's tile sets, from the smallest scale to the largest.
 */
public class TileSetList extends ArrayList<TileSet> {
}
