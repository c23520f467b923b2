/*
 * Callback that takes no arguments and returns a boolean result.
 */
package unnamed;

public interface BooleanCallback {
    boolean call();
}
