package unnamed;

/**
 * What a Subscribable hands to its observers.
 */
public interface Emission<T> {
}
