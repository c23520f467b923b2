/*
 * Static guard helpers that throw when a condition fails. Argument checks raise
 * IllegalArgumentException and state checks raise IllegalStateException. The non-null checks raise
 * NullPointerException, with or without a message, and otherwise return the reference unchanged so
 * callers can assign it inline.
 */
package unnamed;

public final class Preconditions2 {

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static <T> T requireNonNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }

    public static <T> T requireNonNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        } else {
            return reference;
        }
    }
}
