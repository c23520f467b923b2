package unnamed

/**
 * A key for elements that are subtypes of the base key's element: it matches its own elements
 * and, through the base key, the base's, and casts an element to E with safeCast.
 */
abstract class ContextKey<E : ScopedContext.Element>(
    baseKey: ScopedContext.Key<*>,
    private val safeCast: (element: ScopedContext.Element) -> E?
) : ScopedContext.Key<E> {
    /**
     * Nested ContextKeys all resolve to the first base key that is not a ContextKey, so isSubKey
     * compares against one root.
     */
    private val topmostKey: ScopedContext.Key<*> = if (baseKey is ContextKey<*>) baseKey.topmostKey else baseKey

    fun tryCast(element: ScopedContext.Element): E? = safeCast(element)

    fun isSubKey(key: ScopedContext.Key<*>): Boolean = key === this || topmostKey === key
}
