package unnamed;

/**
 * An object whose listeners are told when one of its properties changes.
 */
public interface Observable {
    /**
     * Adding a listener that is already registered should not make it fire twice.
     */
    void addListener(Listener listener);

    void removeListener(Listener listener);
}
