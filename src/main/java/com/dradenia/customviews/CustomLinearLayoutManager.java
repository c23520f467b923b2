/*
 * Layout manager that sizes the RecyclerView to fit its content by measuring every adapter item on
 * each measure pass. Horizontally it sums item widths and takes the first item's height;
 * vertically it sums heights and takes the first item's width. Each item is fetched from the
 * recycler, bound, measured with margins and recycled, and the shared childSize array carries each
 * result back to onMeasure. The total is then fitted to the parent's measure specs.
 */
package com.dradenia.customviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that measures its children
 * to size itself to its content
 *
 */

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Passes a null context to the parent constructor.
     */
    protected CustomLinearLayoutManager() {
        super(null);
    }

    /**
     * Reused buffer for one item at a time: [0] is width and [1] is height, both including
     * margins.
     */
    public int[] childSize = new int[2];

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int
            heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;

        // Every item is measured on each pass, so measuring cost grows with the item count.
        for (int i = 0; i < getItemCount(); i++) {
            // 0 is the horizontal orientation; widths add up along the row.
            if (getOrientation() == 0) {
                // The main-axis spec is UNSPECIFIED so the item takes its natural width, while the
                // cross axis uses the parent's height spec.
                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec
                        .UNSPECIFIED), heightSpec, childSize);
                width += childSize[0];
                // The first item sets the cross-axis size; items 100, 120 and 80 wide with the
                // first 40 tall give 300 by 40.
                if (i == 0)
                    height = childSize[1];
            } else {
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View
                        .MeasureSpec.UNSPECIFIED), childSize);
                height += childSize[1];
                if (i == 0)
                    width = childSize[0];
            }
        }
        // With no break, EXACTLY falls into AT_MOST; AT_MOST caps the summed size at the limit.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
                width = Math.min(width, widthSize);
        }
        // Example for either axis: EXACTLY 500 gives 500; AT_MOST 250 with a sum of 300 gives 250;
        // UNSPECIFIED keeps 300.
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
                height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    public final void measureChild(RecyclerView.Recycler
                                      recycler, int position, int widthSpec, int heightSpec,
                              int[] dimensions) {
        // Skips measuring when the position is outside the items; the dimensions array then keeps its
        // previous values.
        if (position >= getItemCount()) {
            return;
        }
        // The view is bound to its position before measuring so its size reflects that item's
        // data.
        View child = recycler.getViewForPosition(position);
        recycler.bindViewToPosition(child,position);
        if (child != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The parent's padding is subtracted and the child's layout width decides whether it
            // gets an exact, bounded or free spec.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                    p.height);
            child.measure(childWidthSpec, childHeightSpec);
            // Margins are added so the summed size includes the space between items.
            dimensions[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            dimensions[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            // The measured view goes back to the recycler for reuse by later passes and layout.
            recycler.recycleView(child);
        }
    }

}
