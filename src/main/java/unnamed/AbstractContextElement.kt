package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * An abstract implementation of [CoroutineContext.Element].
 */
public abstract class AbstractContextElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
