package unnamed

/** An OAuth provider of the app's sign-in (the login screen names "apple.com"). */
class AuthProvider private constructor(val providerId: String) {
    companion object {
        @JvmStatic
        fun newBuilder(providerId: String): AuthProvider = AuthProvider(providerId)
    }
}
