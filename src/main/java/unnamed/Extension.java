package unnamed;

/**
 * Marker for an extension object.
 */
public interface Extension {
}
