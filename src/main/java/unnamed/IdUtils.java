package unnamed;

/** Short display forms of document ids. */
public final class IdUtils {
    private IdUtils() {
    }

    /** The last {@code length} characters of the id, reversed and in upper case: ("abc1234567", 4) gives "7654". */
    public static String shortId(String id, int length) {
        String reversed = new StringBuilder(id).reverse().toString();
        // An id shorter than length is returned whole; a negative length throws. toUpperCase
        // follows the default locale.
        return reversed.substring(0, Math.min(length, reversed.length())).toUpperCase();
    }
}
