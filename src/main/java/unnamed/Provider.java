package unnamed;

/**
 * Supplies an instance on demand; a provider is itself what a Subscribable emits.
 */
public interface Provider<T> extends Emission<T> {
    /**
     * May be called more than once.
     */
    T get();
}
