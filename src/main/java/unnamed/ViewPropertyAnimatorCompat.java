package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * Wrapper for the ViewPropertyAnimator of a weakly referenced view.
 * <br>
 * Every call does nothing when the view is no longer available. The setter methods
 * return this object, allowing calls to be chained.
 */
public final class ViewPropertyAnimatorCompat {

    /**
     * Weak so this wrapper does not keep the view alive. Every method checks get() and does
     * nothing once it is cleared.
     */
    public WeakReference<View> viewRef; // Wrapped View whose fields are being animated by this animator.
    /**
     * Read only by ViewAnimatorListener, which is installed only below API 16. It is cleared
     * before it runs, so it fires at most once per assignment.
     */
    public Runnable startRunnable = null; // Runnable objects that runs before animation starts
    /**
     * Same rule as startRunnable: read only below API 16 and run at most once.
     */
    public Runnable endRunnable = null; // Runnable objects that runs after animation ends
    /**
     * -1 means nothing to restore. Any larger value puts the view on a hardware layer while
     * animating, then restores this value and resets it to -1 at the end.
     */
    public int layerType = -1; // Layer type restored on the view when the animation ends

    public ViewPropertyAnimatorCompat(View view) {
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Sets the duration of the view's animations.
     *
     * @param value The length of ensuing property animations, in milliseconds.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    public ViewPropertyAnimatorCompat setDuration2(long value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setDuration(value);
        }
        return this;
    }

    /**
     * Animates the y translation property of the view to a value.
     *
     * @param value The value being animated to.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    public ViewPropertyAnimatorCompat setTranslationY(float value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().translationY(value);
        }
        return this;
    }

    /**
     * Starts the pending animations of the view.
     */
    public void start3() {
        View view = viewRef.get();
        if (view != null) {
            view.animate().start();
        }

    }

    /**
     * Animates the alpha property of the view to a value.
     *
     * @param value The value being animated to.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    public ViewPropertyAnimatorCompat setAlpha(float value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().alpha(value);
        }
        return this;
    }

    /**
     * Returns the duration of the view's animations, or 0 when the view is no longer available.
     *
     * @return The duration in milliseconds.
     */
    public long getDuration2() {
        View view = viewRef.get();
        if (view != null) {
            return view.animate().getDuration();
        }
        // 0 is also a valid duration, so the result cannot tell a missing view from a zero
        // duration.
        return 0;
    }

    /**
     * Sets the interpolator of the view's animations.
     *
     * @param interpolator the interpolator to be used by each animation.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    public ViewPropertyAnimatorCompat setInterpolator2(Interpolator interpolator) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setInterpolator(interpolator);
        }
        return this;
    }

    /**
     * Sets the start delay of the view's animations.
     *
     * @param value The delay in milliseconds.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    public ViewPropertyAnimatorCompat setStartDelay2(long value) {
        View view = viewRef.get();
        if (view != null) {
            view.animate().setStartDelay(value);
        }
        return this;
    }


    /**
     * Cancels all property animations that are currently running or pending.
     */
    public void cancel2() {
        View view = viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    /**
     * Sets the listener for animation start, end and cancel events.
     * Below API 16 the listener is stored as a view tag and called through a ViewAnimatorListener.
     *
     * @param listener The listener to be called with animation events.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    public ViewPropertyAnimatorCompat setListener2(final AnimatorEventListener listener) {
        View view = viewRef.get();
        if (view != null) {
            // On API 16+ the listener is attached directly. Below that, it is stored as a view tag
            // and reached through ViewAnimatorListener, which adds the runnables, layer handling
            // and duplicate-end suppression.
            if (Build.VERSION.SDK_INT >= 16) {
                applyListener(view, listener);
            } else {
                // This key must match the one read in ViewAnimatorListener. A null listener clears
                // the tag.
                view.setTag(2113929216, listener);

                applyListener(view, new ViewAnimatorListener(this));
            }

        }
        return this;
    }

    /**
     * A null listener removes any listener from the view's animator. The view is captured, so
     * callbacks still receive it after the weak reference clears.
     */
    public final void applyListener(final View view, final AnimatorEventListener listener) {
        if (listener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(view);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(view);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(view);
                }
            });
        } else {
            view.animate().setListener(null);
        }
    }

    /**
     * Sets the callback for animation updates. Only applied on API 19 and above.
     *
     * @param listener The callback called with the view on each animation update.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    public ViewPropertyAnimatorCompat setUpdateListener2(final AnimatorUpdateCallback listener) {
        final View view = viewRef.get();
        // Below API 19 nothing is set. A null callback removes the update listener.
        if (view != null && Build.VERSION.SDK_INT >= 19) {
            ValueAnimator.AnimatorUpdateListener listener2 = listener != null
                    ? new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    listener.onAnimationUpdate(view);
                }
            } : null;
            view.animate().setUpdateListener(listener2);
        }
        return this;
    }

    /**
     * Routes animator events to the listener stored under the shared tag key and runs the
     * wrapper's start and end runnables.
     */
    public static class ViewAnimatorListener implements AnimatorEventListener {

        public ViewPropertyAnimatorCompat wrapper;
        public boolean endDispatched;

        public ViewAnimatorListener(ViewPropertyAnimatorCompat wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void onAnimationStart(View view) {
            // Reset on each start so the end handling below can run once for this run.
            endDispatched = false;
            if (wrapper.layerType > -1) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            if (wrapper.startRunnable != null) {
                Runnable runnable = wrapper.startRunnable;
                wrapper.startRunnable = null;
                runnable.run();
            }

            AnimatorEventListener listener = null;
            Object listenerTag = view.getTag(2113929216);
            if (listenerTag instanceof AnimatorEventListener) {
                listener = (AnimatorEventListener) listenerTag;
            }
            if (listener != null) {
                listener.onAnimationStart(view);
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onAnimationEnd(View view) {
            if (wrapper.layerType > -1) {

                view.setLayerType(wrapper.layerType, null);

                wrapper.layerType = -1;
            }
            // Below API 16 a second end for the same start is ignored; on 16+ every end is passed
            // on.
            if (Build.VERSION.SDK_INT >= 16 || !endDispatched) {
                if (wrapper.endRunnable != null) {
                    Runnable endRunnable = wrapper.endRunnable;
                    wrapper.endRunnable = null;
                    endRunnable.run();
                }

                AnimatorEventListener listener = null;
                Object listenerTag = view.getTag(2113929216);
                if (listenerTag instanceof AnimatorEventListener) {
                    listener = (AnimatorEventListener) listenerTag;
                }
                if (listener != null) {
                    listener.onAnimationEnd(view);
                }
                endDispatched = true;
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            // Cancel only forwards to the tagged listener. Layer restore and the end runnable are
            // left to onAnimationEnd.
            AnimatorEventListener listener = null;
            Object listenerTag = view.getTag(2113929216);
            if (listenerTag instanceof AnimatorEventListener) {
                listener = (AnimatorEventListener) listenerTag;
            }
            if (listener != null) {
                listener.onAnimationCancel(view);
            }
        }
    }
}
