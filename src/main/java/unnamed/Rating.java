/*
 * Three-level rating whose ordinals follow declaration order: POOR, EXCELLENT, UNKNOWN.
 */
package unnamed;

public enum Rating {
    POOR,
    EXCELLENT,
    UNKNOWN
}
