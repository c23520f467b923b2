/*
 * Lets an observer subscribe and receive values wrapped as Emission objects.
 */
package unnamed;

public interface Subscribable<T> {
    void subscribe(final Observer<T> observer);

    interface Observer<T> {
        void onEmit(final Emission<T> emission);
    }
}
