package unnamed

/**
 * Returns an empty read-only set.
 */
fun <T> emptySet(): Set<T> = EmptySet

/**
 * Returns an optimized read-only set which reference to this [Set].
 *
 * Returns an empty set if this set is empty.  If there is only one element in this set, returns a single-element set.  Otherwise returns this set.
 */
fun <T> Set<T>.optimizeReadOnlySet(): Set<T> = when (size) {
    // An empty set maps to the shared empty instance, and a single element is copied into its own
    // set.
    0 -> emptySet()
    1 -> setOf(iterator().next())
    else -> this
}
