// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: a camera update is the position the camera moves to.
package com.mapbox.mapboxsdk.camera;

public final class CameraUpdate {
    private final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }

    public CameraPosition getCameraPosition() {
        return mPosition;
    }
}
