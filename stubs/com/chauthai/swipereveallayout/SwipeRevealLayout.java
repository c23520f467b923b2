// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (the library is not served here):
// a row whose second child (the main view) slides sideways over its first child (the secondary
// view, e.g. a delete button) when dragged past the touch slop, and settles open or closed.
// Attributes (res/values/attrs_bind.xml): dragEdge left|right, the side the secondary view sits on.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dradenia.edcontrols.R;

public class SwipeRevealLayout extends ViewGroup {
    public static final int DRAG_EDGE_LEFT = 1;
    public static final int DRAG_EDGE_RIGHT = 2;

    /** Told of every open or close, so ViewBinderHelper can keep the state of each row. */
    interface DragStateChangeListener {
        void onDragStateChanged(boolean open);
    }

    private final int mTouchSlop;
    private int mDragEdge = DRAG_EDGE_LEFT;
    private boolean mLockDrag;
    private boolean mOpen;
    private boolean mDragging;
    private float mDownX;
    private float mStartTranslation;
    DragStateChangeListener mDragStateChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRevealLayout);
            // Only dragEdge is read here; the library's mode, flingVelocity and
            // minDistRequestDisallowParent attributes have no effect in this stub.
            mDragEdge = a.getInt(R.styleable.SwipeRevealLayout_dragEdge, DRAG_EDGE_LEFT);
            a.recycle();
        }
    }

    private View main() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private View secondary() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** How far the main view moves to show the whole secondary view (negative to the left). */
    private float openTranslation() {
        View secondary = secondary();
        int width = secondary == null ? 0 : secondary.getWidth();
        // Any edge other than left is treated as right in this stub, whereas the library also
        // defines top and bottom edges that slide the main view vertically.
        return mDragEdge == DRAG_EDGE_LEFT ? width : -width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View secondary = secondary();
        if (secondary != null) {
            int w = secondary.getMeasuredWidth();
            int left = mDragEdge == DRAG_EDGE_LEFT ? 0 : width - w;
            secondary.layout(left, 0, left + w, height);
        }
        View main = main();
        if (main != null) {
            main.layout(0, 0, width, height);
            main.setTranslationX(mOpen ? openTranslation() : 0);
        }
    }

    public void open(boolean animation) {
        settle(true, animation);
    }

    public void close(boolean animation) {
        settle(false, animation);
    }

    public boolean isOpened() {
        return mOpen;
    }

    public void setLockDrag(boolean lock) {
        mLockDrag = lock;
    }

    public boolean isDragLocked() {
        return mLockDrag;
    }

    private void settle(boolean open, boolean animation) {
        boolean changed = mOpen != open;
        mOpen = open;
        View main = main();
        if (main != null) {
            float target = open ? openTranslation() : 0;
            main.animate().cancel();
            if (animation) {
                // This stub uses a fixed 200 ms property animation; the library slides the view
                // with a ViewDragHelper.
                main.animate().translationX(target).setDuration(200).start();
            } else {
                main.setTranslationX(target);
            }
        }
        if (changed && mDragStateChangeListener != null) {
            mDragStateChangeListener.onDragStateChanged(open);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLockDrag || main() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mStartTranslation = main().getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View main = main();
        if (mLockDrag || main == null) {
            return super.onTouchEvent(ev);
        }
        float open = openTranslation();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mStartTranslation = main.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = mStartTranslation + ev.getX() - mDownX;
                main.setTranslationX(Math.max(Math.min(x, Math.max(0, open)), Math.min(0, open)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Only the halfway point decides here; the library also opens or closes on a fling
                // faster than its flingVelocity, whatever the distance.
                settle(open != 0 && Math.abs(main.getTranslationX()) > Math.abs(open) / 2, true);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
