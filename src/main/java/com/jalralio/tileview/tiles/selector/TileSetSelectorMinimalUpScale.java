package com.jalralio.tileview.tiles.selector;

import unnamed.TileSet;
import unnamed.TileSetList;

public class TileSetSelectorMinimalUpScale implements TileSetSelector {
  @Override
  public TileSet find(double scale, TileSetList tileSets) {

    // An empty list yields null.
    if (tileSets.size() == 0) {
      return null;
    }
    if (tileSets.size() == 1){
      return tileSets.get(0);
    }
    TileSet tileSetToReturn = null;

    // Walks down from the last tile set; if none is below the scale, the first one is returned.
    for (int i = tileSets.size() -1; i >= 0; --i) {
      TileSet tileSet = tileSets.get(i);
      tileSetToReturn = tileSet;

      if (tileSet.getScale() < scale) {
        // When the last tile set is already below the scale there is no next one, so it is kept.
        if (i < tileSets.size() -1) {
          tileSetToReturn = tileSets.get(i+1);
        }
        break;
      }

    }

    return tileSetToReturn;
  }
}
