// Stand-in for the Mapbox Maps SDK for Android (the pre-7 API that unnamed/EDGeoMapFragment calls;
// the served 9.x has another API and renders natively). No map is drawn: MapView is a plain view that owns one MapboxMap, hands it to the
// ready callbacks once created, and turns taps and drags on it into map clicks and scrolls.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapboxMap mMap = new MapboxMap(this);
    private final int mTouchSlop;
    private PointF mDown;
    private boolean mDragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Nothing to restore: the map keeps no state across instances. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** The map comes on the next turn of the main loop, as the SDK delivers it once loaded. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDown = point;
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDown != null && (mDragged || Math.hypot(point.x - mDown.x, point.y - mDown.y) > mTouchSlop)) {
                    mDragged = true;
                    Projection projection = mMap.getProjection();
                    PointF centre = new PointF(getWidth() / 2f - (point.x - mDown.x), getHeight() / 2f - (point.y - mDown.y));
                    mMap.onScroll(projection.fromScreenLocation(centre));
                    mDown = point;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDown != null && !mDragged) {
                    mMap.onTap(mMap.getProjection().fromScreenLocation(point));
                }
                mDown = null;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
