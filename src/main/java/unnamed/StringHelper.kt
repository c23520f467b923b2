package unnamed

/** String comparisons the map picker calls by class name (kotlin.text's equals). */
object StringHelper {
    /**
     * Two nulls count as equal, but null and a string do not.
     */
    @JvmStatic
    fun equals(a: String?, b: String?, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)
}
