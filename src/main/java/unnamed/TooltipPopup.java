/*
 * Builds a wrap-content PopupWindow from an inflated layout, colours it, and shows it just below
 * or above an anchor view. TooltipBuilder collects the context, anchor, layout, gravity, colours
 * and cancel flag, and build passes the builder to the constructor, which inflates and styles the
 * content once. show should come after the anchor has been laid out, since the upward offset uses
 * the anchor's height.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A small popup with a layout of its own, shown above or below an anchor view (PhotoEditView's label options). */
public class TooltipPopup {
    private final PopupWindow window;
    private final View anchor;
    private final int gravity;

    TooltipPopup(TooltipBuilder builder) {
        View content = LayoutInflater.from(builder.context).inflate(builder.layout, null);
        content.setBackground(new ColorDrawable(builder.backgroundColor));
        // Only direct TextView children of a ViewGroup root get the text colour; TextViews nested
        // deeper keep their own colour.
        if (content instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) content).getChildCount(); i++)
                if (((ViewGroup) content).getChildAt(i) instanceof TextView)
                    ((TextView) ((ViewGroup) content).getChildAt(i)).setTextColor(builder.textColor);
        // The fourth argument is focusability, so a cancelable popup is also focusable, and the
        // next line lets touches outside it close it.
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.cancelable);
        window.setOutsideTouchable(builder.cancelable);
        anchor = builder.anchor;
        gravity = builder.gravity;
    }

    public View findViewById(int id) {
        return window.getContentView().findViewById(id);
    }

    public void show() {
        View content = window.getContentView();
        // Measuring with unspecified specs gives the content's natural height before the window
        // has shown it.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // For TOP the popup is lifted by the anchor's height plus its own height, so a 40 px
        // anchor and 60 px content give y = -100 and it sits above the anchor; any other gravity
        // drops it directly below.
        int y = gravity == Gravity.TOP ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
        window.showAsDropDown(anchor, 0, y);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    public static class TooltipBuilder {
        final Context context;
        View anchor;
        /**
         * gravity defaults to BOTTOM, and layout and both colours stay 0 unless set.
         */
        int layout, gravity = Gravity.BOTTOM, backgroundColor, textColor;
        boolean cancelable = true;

        public TooltipBuilder(Context context) {
            this.context = context;
        }

        public TooltipBuilder setAnchorView(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public TooltipBuilder setContentLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public TooltipBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public TooltipBuilder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public TooltipBuilder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public TooltipBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TooltipPopup build() {
            return new TooltipPopup(this);
        }
    }
}
