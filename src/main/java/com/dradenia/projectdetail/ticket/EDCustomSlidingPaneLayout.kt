package com.dradenia.projectdetail.ticket

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.slidingpanelayout.widget.SlidingPaneLayout

class EDCustomSlidingPaneLayout
    constructor(
        context: Context,
        attrs: AttributeSet,
    ) : SlidingPaneLayout(context, attrs) {
        // Returning false keeps the pane from taking over a drag gesture, so swipes reach the
        // children and do not open or close the pane.
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            // Touch events are never intercepted; they are left to the child views
            return false
        }
    }
