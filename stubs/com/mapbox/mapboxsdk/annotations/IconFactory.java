// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: icons are kept as their drawable ids.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;

public final class IconFactory {
    private static IconFactory sInstance;

    private IconFactory() {
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconFactory();
        }
        return sInstance;
    }

    public Icon fromResource(int resourceId) {
        return new Icon(resourceId);
    }
}
