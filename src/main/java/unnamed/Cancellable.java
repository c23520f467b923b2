/*
 * Declares one no-argument cancel method for types that can be cancelled.
 */
package unnamed;

public interface Cancellable {

    void cancel();
}
