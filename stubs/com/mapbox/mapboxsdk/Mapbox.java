// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: the map only keeps its state.
package com.mapbox.mapboxsdk;

import android.content.Context;

/** Stand-in for com.mapbox.mapboxsdk.Mapbox: holds the access token. */
public final class Mapbox {
    private static Mapbox sInstance;
    private final String mAccessToken;

    private Mapbox(String accessToken) {
        mAccessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (sInstance == null || !accessToken.equals(sInstance.mAccessToken)) {
            sInstance = new Mapbox(accessToken);
        }
        return sInstance;
    }
}
