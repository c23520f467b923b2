package unnamed

/**
 * An abstract implementation of [ScopedContext.Element].
 */
public abstract class AbstractContextElement(override val key: ScopedContext.Key<*>) : ScopedContext.Element
