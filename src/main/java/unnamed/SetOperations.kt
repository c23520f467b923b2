package unnamed

/**
 * The elements as a collection that is quick to test for membership when the source is large.
 */
fun <T> convertToSetForSetOperationWith(elements: Iterable<T>, source: Collection<*>): Collection<T> =
    when (elements) {
        is Set -> elements
        is Collection -> if (source.size < 2) elements else elements.toHashSet()
        else -> elements.toHashSet()
    }
