/*
 * Linear easing: t 1, b 0, c 10, d 2 gives 5.
 */
package unnamed;

public final class Interpolators {
    /** Linear easing. */
    public static final Interpolator DEFAULT = (t, b, c, d) -> c * t / d + b;
}
