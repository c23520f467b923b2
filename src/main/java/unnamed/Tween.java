/*
 * Timed animation state. start resets elapsed, records the wall-clock start, notifies listeners
 * and registers with the shared AnimationTicker. Progress and the interpolated value derive from
 * elapsed and duration, which defaults to 500.
 */
package unnamed;

import java.util.ArrayList;

public class Tween {

    public double duration = 500;
    public double elapsed;
    public double startTime;
    public ArrayList<AnimationListener> listeners = new ArrayList<>();
    public Interpolator interpolator = Interpolators.DEFAULT;

    public void setInterpolator(Interpolator interpolator) {
        // A null interpolator falls back to Interpolators.DEFAULT.
        this.interpolator = interpolator == null ? Interpolators.DEFAULT : interpolator;
    }

    public void setElapsed(double elapsed) {
        this.elapsed = elapsed;
    }

    public double getProgress() {
        // Not clamped: elapsed 250 of 500 gives 0.5 and 750 gives 1.5. A zero duration gives
        // infinity or NaN.
        return elapsed / duration;
    }

    public double getStartTime() {
        return startTime;
    }

    public ArrayList<AnimationListener> getListeners() {
        // Returns the live list, so changes through it affect later starts.
        return listeners;
    }

    public void start() {
        stop();  // Stop self if already running
        // Elapsed resets and startTime takes the current milliseconds before listeners are told
        // and the ticker takes the tween.
        elapsed = 0;
        startTime = System.currentTimeMillis();
        for (final AnimationListener listener : listeners) listener.onStart();
        AnimationTicker.getInstance().add(this);
    }

    public void stop() {
        AnimationTicker.getInstance().remove(this);
    }

    public double getInterpolated() {
        return interpolator.interpolate(elapsed, 0, 1, duration);
    }

    public void addListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
