package unnamed

/**
 * Signs a user in through AuthManager and reports to the login presenter.
 */
interface LoginInteractor {
    /**
     * Result comes through listener, not a return value.
     */
    fun login(username: String, password: String, listener: LoginCallback)

    fun loginWithSocial(email: String, source: String, tokenId: String, listener: LoginCallback)

    /**
     * Exactly one of these is called per login attempt.
     */
    interface LoginCallback {
        /** The session's access token is set. */
        fun onSuccess()

        /** An error code, or the phone state ("Valid_Phone_Number" / "Invalid_Phone_Number"), with the login's source. */
        fun onResult(message: String, source: String)
    }
}
