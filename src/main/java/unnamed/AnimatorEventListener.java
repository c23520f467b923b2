package unnamed;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Start, end and cancel callbacks of a view property animation.
 */
public interface AnimatorEventListener extends ViewPropertyAnimatorListener {
}
