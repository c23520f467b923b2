/*
 * Extension helpers that add, remove or retain elements taken from iterables and arrays, each
 * returning whether the receiver changed.
 */
package unnamed

public fun <T> MutableCollection<in T>.addAllIterable(elements: Iterable<T>): Boolean {
  // Collections go through bulk addAll; other iterables are added one by one, and the result is
  // true if any single add changed the receiver.
  if (elements is Collection<T>) return addAll(elements)
  var result = false
  for (item in elements) {
    if (add(item)) result = true
  }
  return result
}

/**
 * An empty array returns false without calling removeAll.
 */
public fun <T> MutableCollection<in T>.removeAllArray(elements: Array<out T>): Boolean =
  if (elements.isNotEmpty()) removeAll(elements.asList()) else false

public fun <T> MutableCollection<in T>.retainAllIterable(elements: Iterable<T>): Boolean {
  val collection = convertToSetForSetOperationWith(elements, this)
  return (this as MutableCollection<Any?>).retainAll(collection)
}

public fun <T> MutableCollection<in T>.addAllArray(elements: Array<out T>): Boolean =
  addAll(elements.asList())
