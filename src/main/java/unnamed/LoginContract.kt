package unnamed

/**
 * The login screen's presenter: password and token logins, and the password saved for
 * fingerprint login.
 */
interface LoginContract {
    fun detachView()
    fun login(username: String?, password: String?)
    fun loginWithToken(username: String?, source: String, idToken: String?)
    fun getSavedPassword(): String?
}
