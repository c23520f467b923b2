package com.dradenia.customviews.svg;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popover over the SVG map: its content view in a box of the given size, placed below (or, for
 * want of room, above) the rect it points at, with a small arrow in the ticket's status colour.
 */
public class SvgPopoverView extends FrameLayout {
    private static final int ARROW = 24;
    private final View content;
    private final View arrow;
    private Point contentSize = new Point(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public SvgPopoverView(Context context, View content) {
        super(context);
        this.content = content;
        arrow = new View(context);
        addView(arrow, new LayoutParams(ARROW, ARROW));
        addView(content);
    }

    /** The bounds of a view in its parent's coordinates. */
    public static Rect boundsOf(View view) {
        int x = (int) view.getX(), y = (int) view.getY();
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    public void setContentSizeForViewInPopover(Point size) {
        contentSize = size;
    }

    public void setPopoverArrowColor(int color) {
        arrow.setBackgroundColor(color);
    }

    /** Adds the popover to group, pointing at origin; directions and animated are accepted as the callers give them. */
    public void show(ViewGroup group, Rect origin, int directions, boolean animated) {
        int width = Math.min(contentSize.x, group.getWidth()), height = contentSize.y;
        boolean below = origin.bottom + ARROW + height <= group.getHeight() || origin.top < ARROW + height;
        int left = Math.max(0, Math.min(group.getWidth() - width, origin.centerX() - width / 2));
        int arrowTop = below ? 0 : height;
        LayoutParams arrowParams = (LayoutParams) arrow.getLayoutParams();
        arrowParams.leftMargin = Math.max(0, origin.centerX() - left - ARROW / 2);
        arrowParams.topMargin = arrowTop;
        LayoutParams contentParams = new LayoutParams(width, height);
        contentParams.topMargin = below ? ARROW : 0;
        content.setLayoutParams(contentParams);
        setX(left);
        setY(below ? origin.bottom : origin.top - height - ARROW);
        group.addView(this, new ViewGroup.LayoutParams(width, height + ARROW));
    }

    public void dismiss(boolean animated) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}
