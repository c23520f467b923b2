/*
 * Contract for picking one tile set from a list, given a scale.
 */
package com.jalralio.tileview.tiles.selector;

import unnamed.TileSet;
import unnamed.TileSetList;

public interface TileSetSelector {

  TileSet find(double scale, TileSetList tileSetList);

}
