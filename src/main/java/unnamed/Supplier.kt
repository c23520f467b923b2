package unnamed

/**
 * A Supplier interface.
 */
public fun interface Supplier<R> : Function<R> {
    /**
     * Gets a result.
     *
     * @return a result
     */
  fun get(): R
}
