// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: a raster layer records the source it shows.
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
    private final String mSourceId;

    public RasterLayer(String id, String sourceId) {
        super(id);
        mSourceId = sourceId;
    }

    public String getSourceId() {
        return mSourceId;
    }
}
