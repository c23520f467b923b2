package unnamed;

/**
 * A type as described by a binding: its class and whether it admits null.
 */
public interface TypeInfo {
}
