/*
 * Shows a large image as a grid of tiles drawn straight onto the canvas, moved by the view's own
 * scroll offset and sized by one current scale, with child views placed at image coordinates.
 * Detail levels are registered through a(float, String, String) into a list kept in ascending
 * scale order. Every scale change goes through setScale, which clamps the value, lets the selector
 * pick the detail level, lays the markers out again and re-clamps the scroll. onDraw paints the
 * level's downsample first and the chosen level over it, with tiles from the decoder and
 * optionally from a 64-entry cache.
 */
package com.jalralio.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.jalralio.tileview.tiles.selector.TileSetSelector;
import com.jalralio.tileview.tiles.selector.TileSetSelectorMinimalUpScale;

import java.util.HashMap;
import java.util.Map;

import unnamed.TileDecoder;
import unnamed.TileRenderListener;
import unnamed.TileSet;
import unnamed.TileSetList;

/**
 * A pannable, zoomable view of a large image cut into 256-pixel tiles, one tile set per detail
 * level, with marker views pinned at image coordinates. Taps and scale changes go to its listener.
 */
public class TileView extends FrameLayout {
    private static final int TILE_SIZE = 256;

    /** Events of the tile view; g is a single tap, e a touch down, b a new scale. */
    public interface e {
        void a(double scale);
        void b(double scale);
        void c(double scale);
        void a(int x, int y);
        void a(int x, int y, int width, int height);
        void a(View view, int x, int y);
        void b(int x, int y);
        void c(int x, int y);
        void d(int x, int y);
        void e(int x, int y);
        void f(int x, int y);
        void g(int x, int y);
        void h(int x, int y);
        void i(int x, int y);
        void j(int x, int y);
    }

    /**
     * Layout params of a marker: its position in image pixels at scale 1, turned into view pixels
     * in onLayout.
     */
    private static class MarkerParams extends LayoutParams {
        final double x, y;

        MarkerParams(double x, double y) {
            super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.x = x;
            this.y = y;
        }
    }

    private final TileSetList tileSets = new TileSetList();
    /**
     * The two patterns of each detail level: index 0 for its own tiles, index 1 naming the level
     * drawn beneath it.
     */
    private final Map<TileSet, String[]> patterns = new HashMap<>();
    private final TileSetSelector selector = new TileSetSelectorMinimalUpScale();
    /**
     * Keyed by pattern plus "row/col"; with the default entry size of one it holds up to 64 tiles.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(64);
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private TileDecoder decoder;
    private e listener;
    private TileRenderListener renderListener;
    private TileSet detailLevel;
    /**
     * Image size at scale 1; while it is zero the fit floor is skipped and the scroll range is
     * empty.
     */
    private int baseWidth, baseHeight;
    private double scale = 1, minScale = 0, maxScale = 1;
    /**
     * Marker offsets as fractions of the marker's own measured size, added in onLayout.
     */
    private float anchorX, anchorY;
    private boolean cacheEnabled, scaleToFit = true;

    public TileView(Context context) {
        super(context);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Coordinates given to the listener are scrolled content pixels at the current
                // scale, not image pixels at scale 1.
                if (listener != null) listener.e((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (listener != null) listener.g((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The drag distance is truncated to whole pixels and the result is clamped by the
                // overridden scrollTo.
                scrollTo(getScrollX() + (int) dx, getScrollY() + (int) dy);
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous pinch event, so multiplying keeps the
                // scale cumulative; setScale then clamps it.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        requestLayout();
    }

    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        if (!enabled) cache.evictAll();
    }

    public void setDecoder(TileDecoder decoder) {
        this.decoder = decoder;
        invalidate();
    }

    /** Adds the detail level drawn at the given scale from the tiles of pattern; downsample is shown under it. */
    public void a(float levelScale, String pattern, String downsample) {
        TileSet tileSet = new TileSet(levelScale);
        int i = 0;
        while (i < tileSets.size() && tileSets.get(i).getScale() < levelScale) i++;
        tileSets.add(i, tileSet);
        patterns.put(tileSet, new String[]{pattern, downsample});
        updateDetailLevel();
    }

    public void a(e listener) {
        this.listener = listener;
    }

    public void a(TileRenderListener listener) {
        renderListener = listener;
    }

    public void setMarkerAnchorPoints(float x, float y) {
        anchorX = x;
        anchorY = y;
        requestLayout();
    }

    public void setScaleToFit(boolean fit) {
        scaleToFit = fit;
        setScale(scale);
    }

    public void setScaleLimits(double min, double max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double value) {
        double lowest = minScale;
        // Fitting raises the floor to the scale at which the whole image fits: a 1080x1920 view
        // and a 4000x3000 image give min(0.27, 0.64) = 0.27. It applies only once the view has a
        // width.
        if (scaleToFit && getWidth() > 0 && baseWidth > 0) lowest = Math.max(lowest, Math.min(getWidth() / (double) baseWidth, getHeight() / (double) baseHeight));
        // When the floor is above maxScale, the floor wins.
        double next = Math.max(lowest, Math.min(maxScale, value));
        boolean changed = next != scale;
        scale = next;
        updateDetailLevel();
        requestLayout();
        // Re-clamps the current scroll against the content size at the new scale.
        scrollTo(getScrollX(), getScrollY());
        invalidate();
        // The listener hears only real changes, so re-applying the same scale from setScaleLimits
        // or setScaleToFit stays silent.
        if (changed && listener != null) listener.b(scale);
    }

    /** Places a marker view at the image coordinates x / y (pixels at scale 1). */
    public View a(View view, double x, double y) {
        addView(view, new MarkerParams(x, y));
        return view;
    }

    /** Removes a marker view. */
    public void b(View view) {
        if (view != null) removeView(view);
    }

    /** Scrolls so that the image coordinates x / y are in the middle of the view. */
    public void a(double x, double y) {
        // Because scrollTo clamps, a point near an edge ends up off centre.
        scrollTo((int) (x * scale) - getWidth() / 2, (int) (y * scale) - getHeight() / 2);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The largest scroll is the scaled content minus the view size, never negative: a
        // 4000-pixel width at scale 0.5 in a 1080-pixel view allows 0 to 920.
        int maxX = Math.max(0, (int) (baseWidth * scale) - getWidth());
        int maxY = Math.max(0, (int) (baseHeight * scale) - getHeight());
        super.scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        // While a pinch is running, the gesture detector gets no events, so a pinch neither drags
        // nor taps. Returning true keeps the whole event stream coming here.
        if (!scaleGestures.isInProgress()) gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only children added through a(View, double, double) carry MarkerParams; others are
            // passed over here.
            if (!(child.getLayoutParams() instanceof MarkerParams)) continue;
            MarkerParams params = (MarkerParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // A marker at x 100 and scale 2, 40 pixels wide with anchorX -0.5, starts at 200 - 20
            // = 180.
            int x = (int) (params.x * scale + anchorX * w), y = (int) (params.y * scale + anchorY * h);
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (decoder == null || detailLevel == null) return;
        if (renderListener != null) renderListener.onRenderStart();
        String[] pattern = patterns.get(detailLevel);
        TileSet downsample = null;
        // The downsample is the tile set whose own pattern equals this level's second pattern; if
        // several match, the last one in the list wins.
        for (TileSet tileSet : tileSets) if (patterns.get(tileSet)[0].equals(pattern[1])) downsample = tileSet;
        // Drawn first so the detail tiles paint over it, and skipped when it is the current level
        // itself.
        if (downsample != null && downsample != detailLevel) drawLevel(canvas, pattern[1], downsample.getScale());
        drawLevel(canvas, pattern[0], detailLevel.getScale());
        if (renderListener != null) renderListener.onRenderComplete();
    }

    private void drawLevel(Canvas canvas, String pattern, double levelScale) {
        // Screen pixels covered by one tile of this level: at scale 1, a level of scale 0.5
        // stretches each 256-pixel tile over 512 pixels.
        double size = TILE_SIZE * scale / levelScale;
        // Tiles across the image at the level's own resolution: a 2000-pixel width at level scale
        // 0.5 gives ceil(1000 / 256) = 4 columns.
        int columns = (int) Math.ceil(baseWidth * levelScale / TILE_SIZE), rows = (int) Math.ceil(baseHeight * levelScale / TILE_SIZE);
        // Only tiles overlapping the visible window are visited: with 512-pixel tiles, scroll 600
        // and a 1080-pixel view, that is columns 1 to min(3, 3).
        int firstCol = (int) (getScrollX() / size), lastCol = Math.min(columns - 1, (int) ((getScrollX() + getWidth()) / size));
        int firstRow = (int) (getScrollY() / size), lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight()) / size));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                String key = pattern + row + "/" + col;
                Bitmap tile = cacheEnabled ? cache.get(key) : null;
                if (tile == null) {
                    tile = decoder.decode(pattern, row, col);
                    // A tile the decoder cannot give is skipped, and because it is not cached it
                    // is asked for again on the next draw.
                    if (tile == null) continue;
                    if (cacheEnabled) cache.put(key, tile);
                }
                // Edges are computed per tile with the far ones rounded up, so neighbouring tiles
                // meet or overlap instead of leaving gaps from truncation.
                Rect target = new Rect((int) (col * size), (int) (row * size), (int) Math.ceil((col + 1) * size), (int) Math.ceil((row + 1) * size));
                canvas.drawBitmap(tile, null, target, null);
            }
        }
    }

    private void updateDetailLevel() {
        TileSet next = selector.find(scale, tileSets);
        // The render listener hears about a level only when the chosen set actually changes.
        if (next != detailLevel) {
            detailLevel = next;
            if (renderListener != null) renderListener.onDetailLevelChanged();
        }
    }
}
