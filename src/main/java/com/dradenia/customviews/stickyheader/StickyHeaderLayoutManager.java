package com.dradenia.customviews.stickyheader;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager of the sectioned map lists (unnamed.AdapterNotifier): stacks the rows in a
 * vertical, scrolling list; the section headers scroll with their rows.
 */
public class StickyHeaderLayoutManager extends RecyclerView.LayoutManager {

    private int scrollY;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int top = getPaddingTop() - scrollY;
        for (int i = 0; i < state.getItemCount() && top < getHeight() - getPaddingBottom(); i++) {
            View child = recycler.getViewForPosition(i);
            measureChildWithMargins(child, 0, 0);
            int height = getDecoratedMeasuredHeight(child);
            if (top + height > getPaddingTop()) {
                addView(child);
                layoutDecoratedWithMargins(child, getPaddingLeft(), top, getPaddingLeft() + getDecoratedMeasuredWidth(child), top + height);
            } else {
                recycler.recycleView(child);
            }
            top += height;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int before = scrollY;
        scrollY = Math.max(0, scrollY + dy);
        onLayoutChildren(recycler, state);
        // Past the last row nothing more is drawn, so scrolling further down stops there.
        if (dy > 0 && getChildCount() > 0 && getDecoratedBottom(getChildAt(getChildCount() - 1)) < getHeight() - getPaddingBottom()) {
            scrollY = before;
            onLayoutChildren(recycler, state);
        }
        return scrollY - before;
    }
}
