/*
 * Keeps a widget's box as x, y, width and height; the position setters turn edge coordinates into
 * an origin plus a size. GONE is checked on read: the size getters and each anchor's margin report
 * zero, while the stored values stay.
 */
package unnamed;

import android.view.View;

/**
 * A widget of a constraint layout: its box, its anchors (left, top, right, bottom, baseline) and
 * the solver's flags.
 */
public class ConstraintWidget {
    public boolean visited;
    public boolean solved;
    public boolean measurable;
    public int visibility = View.VISIBLE;
    public int x;
    public int y;
    public int width;
    public int height;
    public int baselineDistance;
    public ConstraintWidget parent;
    public final ConstraintAnchor left = new ConstraintAnchor(this, ConstraintAnchor.AnchorSide.LEFT);
    public final ConstraintAnchor top = new ConstraintAnchor(this, ConstraintAnchor.AnchorSide.TOP);
    public final ConstraintAnchor right = new ConstraintAnchor(this, ConstraintAnchor.AnchorSide.RIGHT);
    public final ConstraintAnchor bottom = new ConstraintAnchor(this, ConstraintAnchor.AnchorSide.BOTTOM);
    public final ConstraintAnchor baseline = new ConstraintAnchor(this, ConstraintAnchor.AnchorSide.BASELINE);
    /**
     * Same order as AnchorSide, so loops over anchors go left, top, right, bottom, baseline.
     */
    public final ConstraintAnchor[] anchors = {left, top, right, bottom, baseline};

    /** A gone widget takes no part in the layout. */
    public boolean isSkipped() {
        return visibility == View.GONE;
    }

    public ConstraintWidget getParent() {
        return parent;
    }

    public int getWidth() {
        return isSkipped() ? 0 : width;
    }

    public int getHeight() {
        return isSkipped() ? 0 : height;
    }

    public void setHorizontalPosition(int left, int right) {
        x = left;
        // For example, left 10 and right 50 give x 10 and width 40; a right edge below the left
        // edge gives a negative width.
        width = right - left;
    }

    public void setVerticalPosition(int top, int bottom) {
        y = top;
        height = bottom - top;
    }
}
