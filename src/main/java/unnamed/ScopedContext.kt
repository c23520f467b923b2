package unnamed

/**
 * Persistent context. It is an indexed set of [Element] instances.
 * An indexed set is a mix between a set and map.
 * Every element in this set has a unique [Key].
 */
public interface ScopedContext {
    /**
     * Returns the element with the given [key] from this context or `null`.
     */
    public operator fun <E : Element> get(key: Key<E>): E?

    /**
     * Accumulates entries of this context starting with [initial] value and applying [operation]
     * from left to right to current accumulator value and each element of this context.
     */
    public fun <R> fold(initial: R, operation: (R, Element) -> R): R

    /**
     * Returns a context containing elements from this context and elements from other [context].
     * The elements from this context with the same key as in the other one are dropped.
     */
    public operator fun plus(context: ScopedContext): ScopedContext =
        if (context === EmptyCoroutineContext) {
            this
        } else {
            context.fold(this) { acc, element ->
                val removed = acc.minusKey(element.key)
                // When removing the key leaves nothing, the element alone is the result, with no
                // wrapper.
                if (removed === EmptyCoroutineContext) return@fold element
                // keep the interceptor last in the context
                val interceptor = removed[ContinuationInterceptor]
                    ?: return@fold CombinedContext(removed, element)
                val left = removed.minusKey(ContinuationInterceptor)
                if (left === EmptyCoroutineContext) return@fold CombinedContext(element, interceptor)
                CombinedContext(CombinedContext(left, element), interceptor)
            }
        }

    /**
     * Returns a context containing elements from this context, but without an element with
     * the specified [key].
     */
    public fun minusKey(key: Key<*>): ScopedContext

    /**
     * Key for the elements of [ScopedContext]. [E] is a type of element with this key.
     */
    public interface Key<E : Element>

    /**
     * An element of the [ScopedContext]. An element is a singleton context by itself.
     */
    public interface Element : ScopedContext {
        /**
         * A key of this element.
         */
        public val key: Key<*>

        /**
         * An element carries a single key, so it returns itself only for an equal key.
         */
        public override operator fun <E : Element> get(key: Key<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null

        /**
         * Accumulates entries of this context starting with [initial] value and applying [operation]
         * from left to right to current accumulator value and each element of this context.
         */
        public override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)

        /**
         * Removing its own key leaves the empty context.
         */
        public override fun minusKey(key: Key<*>): ScopedContext =
            if (this.key == key) EmptyCoroutineContext else this
    }
}
