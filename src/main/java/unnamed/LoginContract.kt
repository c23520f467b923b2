package unnamed

/**
 * Declares entry storage only; implementations decide where values persist and what getLastKey
 * returns when nothing is stored.
 */
interface LoginContract {
    fun saveEntry(key: String, value: String, platform: String)
    fun putValue(property: String, value: String)
    fun clear()
    fun getLastKey(): String
}
