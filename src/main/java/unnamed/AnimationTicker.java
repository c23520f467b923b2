/*
 * Drives every registered Tween from one Runnable on the main looper. On each tick it sets each
 * tween's elapsed time from its start time and drops the tweens that have finished.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Advances the running tweens about 60 times a second on the main thread; a tween leaves once
 * its duration has elapsed.
 */
public final class AnimationTicker implements Runnable {
    public static final AnimationTicker INSTANCE = new AnimationTicker();
    public final ArrayList<Tween> tweens = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static AnimationTicker getInstance() {
        return INSTANCE;
    }

    public void add(Tween tween) {
        // Ticking starts when a tween arrives to an empty list; run keeps reposting itself while
        // any tweens remain.
        if (tweens.isEmpty()) handler.post(this);
        tweens.add(tween);
    }

    public void remove(Tween tween) {
        tweens.remove(tween);
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Iterates over a copy, so finished tweens can be removed inside the loop.
        for (Tween tween : new ArrayList<>(tweens)) {
            // Elapsed time is capped at the duration, so a late frame never pushes a tween past
            // its end.
            tween.setElapsed(Math.min(now - tween.getStartTime(), tween.getDuration()));
            if (tween.getProgress() >= 1) remove(tween);
        }
        if (!tweens.isEmpty()) handler.postDelayed(this, 16);
    }
}
