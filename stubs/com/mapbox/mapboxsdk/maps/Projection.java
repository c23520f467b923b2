// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: screen points follow from the camera by Web Mercator, the camera's
// target at the centre of the view and 256 * 2^zoom pixels around the world.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private final MapboxMap mMap;
    private final MapView mView;

    Projection(MapboxMap map, MapView view) {
        mMap = map;
        mView = view;
    }

    private static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = mMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        return new PointF(
                (float) (mView.getWidth() / 2.0 + (x(latLng.getLongitude()) - x(camera.target.getLongitude())) * size),
                (float) (mView.getHeight() / 2.0 + (y(latLng.getLatitude()) - y(camera.target.getLatitude())) * size));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = x(camera.target.getLongitude()) + (point.x - mView.getWidth() / 2.0) / size;
        double y = y(camera.target.getLatitude()) + (point.y - mView.getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
