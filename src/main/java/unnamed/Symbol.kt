package unnamed

/**
 * A unique marker value, shown as <name>.
 */
class Symbol(@JvmField val symbol: String) {
    /**
     * For display only. equals stays identity, so two Symbols with one name are still different
     * markers.
     */
    override fun toString(): String = "<$symbol>"
}
