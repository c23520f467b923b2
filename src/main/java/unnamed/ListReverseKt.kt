/*
 * Reverses the receiver list in place through Collections.reverse; nothing is returned.
 */
package unnamed

import java.util.Collections

public fun <T> MutableList<T>.reverse() {
  Collections.reverse(this)
}
