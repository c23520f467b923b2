package unnamed

/**
 * Adds a [getJavaClass] method to [TypeInfo].
 */
public interface ClassProvider : TypeInfo {
    /**
     * Gets [Class] instance.
     */
    public fun getJavaClass(): Class<*>
}
