package unnamed

/** The root the sign-in extensions hang on. */
class AuthRoot private constructor() {
    companion object {
        @JvmField
        val instance = AuthRoot()
    }
}
