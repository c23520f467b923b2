package unnamed

/**
 * The login screen as the signed-link request for the saved e-mail sees it
 * (DradeNiaApi.fetchSignedLink): the privacy state decides whether the project list opens.
 */
interface ActivityCallbacks : DradeNiaApi.SignedLinkCallback {

    /**
     * An implementor must also supply every SignedLinkCallback method.
     */
    fun onNoUsage()
}
