package unnamed;

/**
 * Receives events of type T.
 */
public interface Callback2<T> {
    /**
     * A single method, so Java and Kotlin callers can pass a lambda.
     */
    void handle(T event);
}
