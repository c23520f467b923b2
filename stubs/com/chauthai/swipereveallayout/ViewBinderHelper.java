// Stand-in for com.chauthai.swipereveallayout.ViewBinderHelper (the library is not served here):
// remembers which rows of a RecyclerView are open, keyed by an id, so a recycled SwipeRevealLayout
// shows the state of the row it is bound to; optionally keeps only one row open.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private final Map<String, Boolean> mOpenStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> mLayouts = new HashMap<>();
    private boolean mOpenOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        mOpenOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        mLayouts.values().remove(swipeLayout);
        mLayouts.put(id, swipeLayout);
        swipeLayout.mDragStateChangeListener = null;
        if (Boolean.TRUE.equals(mOpenStates.get(id))) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
        // Always unlocks here; the library restores the lock that lockSwipe set for this id.
        swipeLayout.setLockDrag(false);
        swipeLayout.mDragStateChangeListener = open -> {
            mOpenStates.put(id, open);
            if (open && mOpenOnlyOne) {
                for (Map.Entry<String, SwipeRevealLayout> e : mLayouts.entrySet()) {
                    if (e.getValue() != swipeLayout) {
                        mOpenStates.put(e.getKey(), false);
                        e.getValue().close(true);
                    }
                }
            }
        };
    }
}
