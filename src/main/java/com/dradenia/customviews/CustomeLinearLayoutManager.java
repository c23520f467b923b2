/*
 * Thin LinearLayoutManager subclass that offers the programmatic and XML-attribute constructors of
 * its parent.
 */
package com.dradenia.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager that overrides supportsPredictiveItemAnimations() to return false, turning that behavior off for every
 * instance.
 */
public class CustomeLinearLayoutManager extends LinearLayoutManager {

    public CustomeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView does not run the extra pre-layout pass that predictive item
        // animations need.
        return false;
    }

    public CustomeLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
