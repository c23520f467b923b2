package unnamed;

/**
 * Easing function: value at time t of a change from b by c over duration d.
 */
public interface Interpolator {
    /**
     * At t = 0 the result is b; at t = d it is b + c.
     */
    double interpolate(double t, double b, double c, double d);
}
