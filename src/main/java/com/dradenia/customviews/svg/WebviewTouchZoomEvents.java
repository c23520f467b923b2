package com.dradenia.customviews.svg;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The WebView of the SVG map: it keeps the last point touched and tells its listener when the
 * page's zoom changes.
 */
public class WebviewTouchZoomEvents extends WebView {

    public interface OnEventListener {
        void onScaleChanged(float scale);
    }

    private OnEventListener listener;
    private Point lastTouchPoint;
    private float reportedScale;

    public WebviewTouchZoomEvents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public Point getLastTouchPoint() {
        return lastTouchPoint;
    }

    public float getCurrentScale() {
        return getScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) lastTouchPoint = new Point((int) event.getX(), (int) event.getY());
        return super.onTouchEvent(event);
    }

    /** A pinch zoom scrolls the page too: the listener hears of each new zoom. */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        float scale = getScale();
        if (scale != reportedScale) {
            reportedScale = scale;
            if (listener != null) listener.onScaleChanged(scale);
        }
    }
}
