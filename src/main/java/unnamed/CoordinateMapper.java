/*
 * Maps a coordinate range onto a view's pixel grid by linear scaling. setViewSize stores the view
 * bounds and, while rangeLocked is false, resets the max edges to those bounds and recomputes the
 * cached span that toViewPoint divides by.
 */
package unnamed;

import android.graphics.Point;

/**
 * Converts arbitrary coordinates in 2D space to coordinates mapped to a 2D
 * view, which must be aware of its own width and height bounds
 */
public class CoordinateMapper {
    public double originX;
    public double originY;
    public double maxX;
    public double maxY;
    public double spanX;
    public double spanY;
    public int viewWidth;
    public int viewHeight;
    public boolean rangeLocked = false;

    /**
     * The span must be recomputed after any change to the origin or max fields, because the
     * conversions read only the cached spans.
     */
    public final void updateSpan() {
        spanX = maxX - originX;
        spanY = maxY - originY;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (!rangeLocked) {
            maxX = viewWidth;
            maxY = viewHeight;
            updateSpan();
        }
    }

    public Point toScaledPoint(double x, double y, double scale) {
        Point p = toViewPoint(x, y);
        p.x = (int)((p.x * scale) + 0.5);
        p.y = (int)((p.y * scale) + 0.5);
        return p;
    }

    public Point toViewPoint(double x, double y) {
        Point p = new Point();
        // Example: origin 0, max 200 (span 200), width 100, x 50 gives normX 0.25 and p.x 25.
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel.
        double normX = (x - originX) / spanX;
        p.x = (int)((viewWidth * normX) + 0.5);
        double normY = (y - originY) / spanY;
        p.y = (int)((viewHeight * normY) + 0.5);
        return p;
    }
}
