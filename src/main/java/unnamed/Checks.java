/*
 * Argument guards that return their input unchanged, so a call can wrap an expression in place.
 */
package unnamed;

public final class Checks {

    public static <T> T requireNonNull(T val) {
        if (val == null) { throw new NullPointerException(); }
        return val;
    }

    /**
     * String.valueOf makes a null message read "null".
     */
    public static <T> T requireNonNull(T val, Object message) {
        if (val == null) { throw new NullPointerException(String.valueOf(message)); }
        return val;
    }

    public static int requireNonNegative(int i) {
        if (i < 0) { throw new IllegalArgumentException(); }
        return i;
    }
}
