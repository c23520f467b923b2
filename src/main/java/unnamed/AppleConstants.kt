package unnamed

/**
 * Sign in with Apple through a web view: the authorize page, and the app server's callback that
 * it redirects to with "success", "code" and "email". Both follow the server setting (ServerUrls).
 */
object AppleConstants {
    const val CLIENT_ID = "com.dradenia.edcontrols.signin"
    const val SCOPE = "name email"
    /**
     * These are getters, not constants, so each read of either URL follows the current server
     * setting.
     */
    val AUTH_URL: String get() = ServerUrls.pick("https://appleid.apple.com") + "/auth/authorize"
    val REDIRECT_URI: String get() = ServerUrls.api() + "/auth/apple/callback"
}
