/*
 * Singleton context with no elements: lookups return null, folding returns the initial value,
 * adding yields the other context, and removing any key leaves it unchanged.
 */
package unnamed

import java.io.Serializable
import unnamed.ScopedContext.Element
import unnamed.ScopedContext.Key

object EmptyCoroutineContext : ScopedContext, Serializable {
    override fun <E : Element> get(key: Key<E>): E? = null
    override fun <R> fold(initial: R, operation: (R, Element) -> R) = initial
    override fun plus(context: ScopedContext): ScopedContext = context
    override fun minusKey(key: Key<*>): ScopedContext = this
    override fun hashCode(): Int = 0
    override fun toString(): String = "EmptyCoroutineContext"
}
