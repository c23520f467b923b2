package unnamed;

import android.os.Bundle;

/**
 * Performs an accessibility action for a clickable span.
 */
public interface ActionCallback {
    /**
     * Returns whether the action was performed, as accessibility actions do.
     */
    boolean onAction(int actionId, Bundle arguments);
}
