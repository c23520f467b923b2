package unnamed;

import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Base of the progress bar helpers: reads the view's styled attributes.
 */
public class SeekBarHelperBase {
    /**
     * Fixed at construction; the helpers read attributes for this view.
     */
    public final ProgressBar view;

    public SeekBarHelperBase(ProgressBar view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
    }
}
