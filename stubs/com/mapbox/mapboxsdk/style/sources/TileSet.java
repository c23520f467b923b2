// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: a tile set records its tile URL templates.
package com.mapbox.mapboxsdk.style.sources;

public class TileSet {
    private final String mTileJson;
    private final String[] mTiles;

    public TileSet(String tileJson, String... tiles) {
        mTileJson = tileJson;
        mTiles = tiles;
    }

    public String getTilejson() {
        return mTileJson;
    }

    public String[] getTiles() {
        return mTiles;
    }
}
