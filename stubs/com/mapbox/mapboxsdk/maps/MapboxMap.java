// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: the map records its camera, sources, layers and markers, and passes
// a tap on its view to the click listener.
package com.mapbox.mapboxsdk.maps;

import android.location.Location;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(Marker marker);
    }

    public interface OnScrollListener {
        void onScroll();
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final Projection mProjection;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final Map<String, Source> mSources = new LinkedHashMap<>();
    private final List<Layer> mLayers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0);
    private double mMaxZoom = 25.5;
    private boolean mMyLocationEnabled;
    private Marker mSelectedMarker;
    private OnMapClickListener mOnMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnScrollListener mOnScrollListener;

    MapboxMap(MapView view) {
        mProjection = new Projection(this, view);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void animateCamera(CameraUpdate update) {
        CameraPosition target = update.getCameraPosition();
        mCamera = new CameraPosition(target.target, Math.min(target.zoom, mMaxZoom));
    }

    public void setMaxZoomPreference(double maxZoom) {
        mMaxZoom = maxZoom;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /** The device's last location: there is no location source under the host. */
    public Location getMyLocation() {
        return null;
    }

    /** A copy: callers remove markers while they walk it. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        marker.hideInfoWindow();
        mMarkers.remove(marker);
    }

    public void selectMarker(Marker marker) {
        if (mSelectedMarker != null && mSelectedMarker != marker) {
            mSelectedMarker.hideInfoWindow();
        }
        mSelectedMarker = marker;
        marker.showInfoWindow(mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker));
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** A tap on the map view: on the selected marker's info window, else on the map. */
    void onTap(LatLng point) {
        if (mSelectedMarker != null && mSelectedMarker.isInfoWindowShown() && mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(mSelectedMarker);
        } else if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    /** A drag on the map view moves the camera by that many pixels. */
    void onScroll(LatLng newTarget) {
        mCamera = new CameraPosition(newTarget, mCamera.zoom);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll();
        }
    }

    public void addSource(Source source) {
        mSources.put(source.getId(), source);
    }

    public void removeSource(String id) {
        mSources.remove(id);
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(mLayers);
    }

    /** Puts the layer under the layer named below, or on top when there is none by that name. */
    public void addLayerBelow(Layer layer, String below) {
        int index = mLayers.size();
        for (int i = 0; i < mLayers.size(); i++) {
            if (mLayers.get(i).getId().equals(below)) {
                index = i;
            }
        }
        mLayers.add(index, layer);
    }

    public void removeLayer(Layer layer) {
        mLayers.remove(layer);
    }
}
