/*
 * Coroutine context element, keyed by its own companion object, that carries a mutable active
 * flag.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class ContextElement : AbstractCoroutineContextElement(ContextElement) {

    var active: Boolean = false

    companion object : CoroutineContext.Key<ContextElement>
}
