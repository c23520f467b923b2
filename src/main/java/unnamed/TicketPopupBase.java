package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A ticket's popup next to its marker on a tile map: a window over the map, (columns - 1) /
 * columns of its width wide (portrait passes 3, landscape 2), whose content the subclass builds.
 */
public abstract class TicketPopupBase {

    /** onOpen: the ticket is to be opened; onDetails: the popup itself was tapped. */
    public interface Callback {
        void onOpen();

        void onDetails();
    }

    protected final Activity activity;
    protected final ViewGroup parent;
    protected final View anchor;
    private final int columns;
    private PopupWindow window;

    protected TicketPopupBase(Activity activity, ViewGroup parent, View anchor, int columns) {
        this.activity = activity;
        this.parent = parent;
        this.anchor = anchor;
        this.columns = columns;
    }

    protected abstract View getContentView();

    public void show() {
        // Not focusable, so the popup does not take focus from the map.
        window = new PopupWindow(getContentView(), width(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }

    /** Moves the popup back to its marker, e.g. after the map scrolled. */
    public void update() {
        // Height -1 keeps the current height, while the width is worked out again so a resized
        // parent is followed. Does nothing before show() or after dismiss().
        if (window != null) window.update(anchor, width(), -1);
    }

    public void dismiss() {
        if (window != null) window.dismiss();
        window = null;
    }

    private int width() {
        // Integer math, multiplied first: width 900 with 3 columns gives 600, with 2 gives 450.
        // One column gives 0, and 0 throws ArithmeticException.
        return parent.getWidth() * (columns - 1) / columns;
    }
}
