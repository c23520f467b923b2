// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: a marker records its place, icon, title and whether its info window is up.
package com.mapbox.mapboxsdk.annotations;

import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker {
    private final LatLng mPosition;
    private final Icon mIcon;
    private final String mTitle;
    private View mInfoWindow;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mIcon = options.icon;
        mTitle = options.title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Called by MapboxMap.selectMarker with the view its info window adapter made, if any. */
    public void showInfoWindow(View infoWindow) {
        mInfoWindow = infoWindow;
        mInfoWindowShown = true;
    }

    public View getInfoWindow() {
        return mInfoWindow;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
        mInfoWindowShown = false;
    }
}
