/*
 * Adapts a java.util.Random held in impl to kotlin.random.Random, forwarding the core draws to it.
 */
package unnamed

/**
 * A kotlin Random drawing from a java.util.Random.
 */
abstract class AbstractPlatformRandom : kotlin.random.Random() {
    abstract val impl: java.util.Random

    /**
     * Keeps the top bitCount bits; the mask is zero for bitCount 0, where ushr(32) would shift
     * nothing.
     */
    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
    override fun nextInt(): Int = impl.nextInt()
    override fun nextInt(until: Int): Int = impl.nextInt(until)
    override fun nextLong(): Long = impl.nextLong()
    override fun nextDouble(): Double = impl.nextDouble()
}
