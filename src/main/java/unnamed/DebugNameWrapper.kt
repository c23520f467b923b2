/*
 * Wraps a Config as a DebugContext that never reports itself empty. Its toString returns the
 * config's describe result for "New" only while DebugUtils reports debugging enabled.
 */
package unnamed

class DebugNameWrapper(private val config: Config) : DebugContext {
    override fun isEmpty(): Boolean {
        return false
    }

    override fun toString(): String {
        return if (DebugUtils.isEnabled()) {
            getConfig().describe("New")
        } else {
            super.toString()
        }
    }

    override fun getConfig(): Config {
        return this.config
    }
}
