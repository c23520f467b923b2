/*
 * A single set with no element, for any element type.
 */
package unnamed

import java.io.Serializable

/**
 * The shared empty set.
 */
object EmptySet : Set<Nothing>, Serializable {
    override val size: Int get() = 0
    override fun isEmpty() = true
    override fun contains(element: Nothing) = false
    override fun containsAll(elements: Collection<Nothing>) = elements.isEmpty()
    override fun iterator(): Iterator<Nothing> = emptyList<Nothing>().iterator()
    /**
     * Equals every empty Set. The hash 0 is the sum of no element hashes, as Set's contract gives.
     */
    override fun equals(other: Any?) = other is Set<*> && other.isEmpty()
    override fun hashCode() = 0
    override fun toString() = "[]"
}
