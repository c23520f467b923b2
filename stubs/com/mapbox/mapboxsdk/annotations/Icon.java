// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: an icon names the drawable a marker would show.
package com.mapbox.mapboxsdk.annotations;

public class Icon {
    private final int mResourceId;

    Icon(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
