// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: a source is recorded by id.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {
    private final String mId;

    protected Source(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
