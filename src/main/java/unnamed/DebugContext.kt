package unnamed

/**
 * Debug information of a context: its Config, described when debugging is on.
 */
interface DebugContext {
    fun isEmpty(): Boolean
    fun getConfig(): Config
}

/**
 * Something that can describe itself under a given label.
 */
fun interface Config {
    fun describe(label: String): String
}

/**
 * Only presence is tested, so any value of unnamed.debug turns debugging on.
 */
object DebugUtils {
    /** On when the system property "unnamed.debug" is set. */
    @JvmStatic
    fun isEnabled(): Boolean = System.getProperty("unnamed.debug") != null
}
