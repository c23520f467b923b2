/*
 * Deprecated marker interface that adds no members beyond those of Callback2.
 */
package unnamed;

@Deprecated
public interface LegacyCallback extends Callback2 {
}
