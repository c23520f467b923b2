/*
 * Stores context elements as a left-nested chain: each node holds a left context and one element,
 * and the innermost left is a single element. Lookups walk from the outermost element leftward.
 * fold visits elements from left to right. minusKey rebuilds only the nodes above the element it
 * removes. Equality checks size and membership, so order does not matter.
 */
package unnamed

import java.io.Serializable
import unnamed.ScopedContext.Element
import unnamed.ScopedContext.Key

internal class CombinedContext(
  private val left: ScopedContext,
  private val element: Element
) : ScopedContext, Serializable {

  /**
   * True only if the element stored under this element's key equals it.
   */
  fun contains(element: Element): Boolean = get(element.key) == element

  fun containsAll(context: CombinedContext): Boolean {
    var cur = context
    while (true) {
      if (!contains(cur.element)) return false
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
      } else {
        // The chain ends in a single Element, so the last step compares against that element
        // directly.
        return contains(next as Element)
      }
    }
  }

  fun size(): Int {
    var cur = this
    // Starts at 2 because this node and its left each hold at least one element;
    // CombinedContext(CombinedContext(a, b), c) gives 3.
    var size = 2
    while (true) {
      cur = cur.left as? CombinedContext ?: return size
      size++
    }
  }

  public override fun equals(other: Any?): Boolean {
    return this === other || other is CombinedContext && other.size() == size() && other.containsAll(this)
  }

  public override fun hashCode(): Int = left.hashCode() + element.hashCode()

  public override operator fun <E : Element> get(key: Key<E>): E? {
    var cur = this
    while (true) {
      cur.element[key]?.let { return it }
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
      } else {
        return next[key]
      }
    }
  }

  public override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
    operation(left.fold(initial, operation), element)

  public override fun minusKey(key: Key<*>): ScopedContext {
    // The key belongs to this node's element, so dropping the element leaves just left.
    element[key]?.let { return left }
    val newLeft = left.minusKey(key)
    return when {
      // When nothing was removed, the same instance is returned.
      newLeft === left -> this
      // If removal empties the left side, the node collapses to its own element.
      newLeft === EmptyCoroutineContext -> element
      else -> CombinedContext(newLeft, element)
    }
  }

  public override fun toString(): String =
    "[" + fold("") { acc, element ->
      if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
