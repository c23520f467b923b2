package com.dradenia.customviews.pulsator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A tour marker that pulses (fades in and out) count times a cycle of duration milliseconds.
 */
public class PulsatorLayout extends FrameLayout {

    public int count = 1;
    public int duration = 1000;
    public ObjectAnimator animator;

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void start() {
        stop();
        animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.2f);
        animator.setDuration(duration / Math.max(count, 1));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setAlpha(1f);
    }
}
