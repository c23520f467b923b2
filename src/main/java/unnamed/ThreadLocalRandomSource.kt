package unnamed

/**
 * A random-number generator which uses thread local Random.
 */
class ThreadLocalRandomSource : AbstractPlatformRandom() {
    /**
     * Each thread gets its own java.util.Random, so threads never share one generator.
     */
    val randomHolder = RandomThreadLocal()
    override val impl: java.util.Random get() = randomHolder.get()
    /**
     * A ThreadLocal wrapper for creating java.util.Random instances.
     */
    class RandomThreadLocal : ThreadLocal<java.util.Random>() {
        override fun initialValue() = java.util.Random()
    }
}
