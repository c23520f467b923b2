/*
 * Turns a tap on this text span into an action call: each click packs the span's id into a fresh
 * Bundle and hands it, with the fixed action id, to the callback.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickableSpan extends ClickableSpan {

    public final int spanId;
    public final ActionCallback callback;
    public final int actionId;

    public AccessibilityClickableSpan(int spanId, ActionCallback callback, int actionId) {
        this.spanId = spanId;
        this.callback = callback;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View widget) {
        Bundle bundle = new Bundle();
        // The receiver tells spans apart by this key, so it must read the same string.
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        callback.onAction(actionId, bundle);
    }
}
