package unnamed

/**
 * Context element that intercepts continuations.
 */
public interface ContinuationInterceptor : ScopedContext.Element {
    /**
     * The key that defines the context interceptor.
     */
    public companion object Key : ScopedContext.Key<ContinuationInterceptor>

    /**
     * Returns the continuation that wraps the original [continuation].
     */
    public fun <T> interceptContinuation(continuation: ResultSink<T>): ResultSink<T>

    /**
     * Releases a continuation that was returned by [interceptContinuation].
     */
    public fun releaseInterceptedContinuation(continuation: ResultSink<*>)

    /**
     * A ContextKey matches only if it covers this element's key and the cast succeeds. Any other
     * key matches only the Key companion itself.
     */
    @Suppress("UNCHECKED_CAST")
    public override operator fun <E : ScopedContext.Element> get(key: ScopedContext.Key<E>): E? {
        if (key is ContextKey<*>) {
            @Suppress("UNCHECKED_CAST")
            return if (key.isSubKey(this.key))
                key.tryCast(this) as? E
            else null
        }
        return if (ContinuationInterceptor === key) this as E else null
    }

    /**
     * Uses the same matching rules as get: a matching key leaves an empty context, and any other
     * key returns this element unchanged.
     */
    public override fun minusKey(key: ScopedContext.Key<*>): ScopedContext {
        if (key is ContextKey<*>) {
            return if (key.isSubKey(this.key) && key.tryCast(this) != null)
                EmptyCoroutineContext
            else this
        }
        return if (ContinuationInterceptor === key) EmptyCoroutineContext else this
    }
}
