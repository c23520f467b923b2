/*
 * Links an animation's end to the fragment's pending state change. The end event posts a
 * FragmentAnimationEndTask, which reads the three fields held here. Start and repeat events are
 * ignored.
 */
package unnamed;

import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

/**
 * Used for resetting the state after an animation completes.
 *
 */
public class FragmentAnimationListener implements Animation.AnimationListener {

    public final FragmentStateChanger stateChanger;
    public final ViewGroup container;
    public final Fragment fragment;

    public FragmentAnimationListener(FragmentStateChanger stateChanger, ViewGroup container, Fragment fragment) {
        this.stateChanger = stateChanger;
        this.container = container;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posting defers the state change to the container's message queue, so it runs after this
        // end callback returns, not inside it.
        container.post(new FragmentAnimationEndTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
