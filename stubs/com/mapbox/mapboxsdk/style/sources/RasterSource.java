// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: a raster source records its tile set.
package com.mapbox.mapboxsdk.style.sources;

public class RasterSource extends Source {
    private final TileSet mTileSet;

    public RasterSource(String id, TileSet tileSet) {
        super(id);
        mTileSet = tileSet;
    }

    public TileSet getTileSet() {
        return mTileSet;
    }
}
