package unnamed;

import androidx.core.view.ViewPropertyAnimatorUpdateListener;

/**
 * Per-frame callback of a view property animation.
 */
public interface AnimatorUpdateCallback extends ViewPropertyAnimatorUpdateListener {
}
