// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: the gesture and logo settings are only kept.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    private boolean mRotateGesturesEnabled = true;
    private boolean mLogoEnabled = true;

    public boolean isRotateGesturesEnabled() {
        return mRotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return mLogoEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        mLogoEnabled = enabled;
    }
}
