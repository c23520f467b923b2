/*
 * Marker interface that adds no members beyond those of Extension.
 */
package unnamed;

public interface Extensible extends Extension {
}
