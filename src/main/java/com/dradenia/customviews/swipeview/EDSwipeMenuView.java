package com.dradenia.customviews.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row whose content (the last child) slides left to show the menu behind it (the first child)
 * when swiped, while swiping is enabled.
 */
public class EDSwipeMenuView extends FrameLayout {

    public boolean swipeEnable = true;
    public boolean menuOpen;
    public float downX;

    public EDSwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && swipeEnable && getChildCount() > 1) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                if (dx < 0) {
                    openMenu();
                } else {
                    closeMenu();
                }
                return true;
            }
        }
        return false;
    }

    public void openMenu() {
        View menu = getChildAt(0);
        getChildAt(getChildCount() - 1).setTranslationX(-menu.getWidth());
        menuOpen = true;
    }

    public void closeMenu() {
        if (getChildCount() > 0) {
            getChildAt(getChildCount() - 1).setTranslationX(0);
        }
        menuOpen = false;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public boolean isSwipeEnable() {
        return swipeEnable;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }
}
