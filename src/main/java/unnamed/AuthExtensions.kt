package unnamed

/** Reaches the app's sign-in root. */
object AuthExtensions {
    @JvmStatic
    fun getAuth(root: AuthRoot): AuthRoot = root
}
