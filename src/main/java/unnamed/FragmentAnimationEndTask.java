/*
 * Finishes a fragment's state change once its animation has ended. It runs only while the fragment
 * is still marked as animating away: it clears that mark and asks the state changer to move the
 * fragment to its stored post-animation state.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public class FragmentAnimationEndTask implements Runnable {

    public final FragmentAnimationListener listener;

    public FragmentAnimationEndTask(FragmentAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Once the mark is cleared, a second or late run finds null and does nothing.
        if (listener.fragment.getAnimatingAway() != null) {
            listener.fragment.setAnimatingAway(null);
            FragmentStateChanger stateChanger = listener.stateChanger;
            Fragment fragment = listener.fragment;
            stateChanger.changeState(fragment, fragment.getStateAfterAnimating(), 0, 0,
                    false);
        }
    }

}
