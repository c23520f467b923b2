package unnamed;

/**
 * Thrown when a binding resolves to itself.
 */
public class CircularBindingException extends RuntimeException {
}
