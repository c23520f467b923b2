package com.dradenia.customviews.swipeview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The project grid, whose rows (EDSwipeMenuView) swipe open a menu.
 */
public class EDSwipeMenuRecyclerview extends RecyclerView {

    public EDSwipeMenuRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Redraws the row at that adapter position. */
    public void refreshPosition(int position) {
        if (getAdapter() != null) {
            getAdapter().notifyItemChanged(position);
        }
    }
}
