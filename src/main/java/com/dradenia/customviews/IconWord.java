package com.dradenia.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * The word beside an icon button whose art is a placeholder: android:labelFor names the button
 * (found under this word's parent). The word is shown and enabled as the button is, and a tap on
 * it taps the button, or the parent where the button takes no taps itself (a list's swipe area).
 */
public class IconWord extends TextView implements ViewTreeObserver.OnPreDrawListener {

    public IconWord(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            View button = button();
            if (button != null && !button.performClick()) ((View) getParent()).performClick();
        });
    }

    private View button() {
        return getParent() instanceof View ? ((View) getParent()).findViewById(getLabelFor()) : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        super.onDetachedFromWindow();
    }

    /** Follows the button before each frame; a change redraws the frame. */
    @Override
    public boolean onPreDraw() {
        View button = button();
        int visibility = button == null ? GONE : button.getVisibility();
        boolean enabled = button != null && button.isEnabled();
        if (visibility == getVisibility() && enabled == isEnabled()) return true;
        setVisibility(visibility);
        setEnabled(enabled);
        return false;
    }
}
