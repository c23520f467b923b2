/*
 * Validates login input and hands valid requests to the login interactor, reporting problems to
 * the attached view as short message keys. Both login paths first require the session to be
 * sync-ready, then check fields in a fixed order and stop at the first failure. The interactor
 * reports back through onSuccess and onResult, which reach the view only while it is still
 * attached.
 */
package unnamed

class LoginPresenter(
        private var view: ActionCallbacks?,
    loginInteractor: LoginInteractorImpl
) : LoginContract, LoginInteractor.LoginCallback {

    private val interactor: LoginInteractor = loginInteractor

    /**
     * login and loginWithToken dereference view with !!, so they may only be called before this.
     * The callbacks use safe calls, and what they would pass on is dropped once detached.
     */
    override fun detachView() {
        this.view = null
    }

    override fun login(username: String?, password: String?) {
        if (SessionManager.getInstance().isSyncReady) {
            // Checks run in order, so a blank username is reported before an invalid one, and the
            // password is checked only once the username is valid.
            when {
                username.isNullOrEmpty() -> view!!.onItemSelected("Blank UserName")
                !AppHelper.getInstance().isValidEmail(username) -> view!!.onItemSelected("Invalid UserName")
                password.isNullOrEmpty()  -> view!!.onItemSelected("Blank Password")
                else -> {
                    // The view is told to clear its errors and refresh before the request starts, because the
                    // interactor may call back on this presenter.
                    view!!.clearErrors()
                    view!!.onRefresh()
                    interactor.login(username, password, this)
                }
            }
        }
        else
            view!!.onItemSelected("NetworkError")
        print(Unit)
    }

    override fun onSuccess() {
        view?.onReset()
    }

    /**
     * Follows the same flow as login, but checks the token instead of a password and passes source
     * through to the interactor.
     */
    override fun loginWithToken(username: String?, source: String, idToken: String?) {
        if (SessionManager.getInstance().isSyncReady) {
            when {
                username.isNullOrEmpty() -> view!!.onItemSelected("Blank UserName")
                !AppHelper.getInstance().isValidEmail(username) -> view!!.onItemSelected("Invalid User")
                idToken.isNullOrEmpty() -> view!!.onItemSelected("Invalid Token")
                else -> {
                    view!!.clearErrors()
                    view!!.onRefresh()
                    interactor.loginWithSocial(username, source, idToken, this)
                }
            }
        }
        else
            view!!.onItemSelected("NetworkError")
    }

    /**
     * Hides the loading indicator before passing the message and its source to the view.
     */
    override fun onResult(message: String, source: String) {
        view?.dismissLoading()
        view?.onValueChanged(message, source)
    }

    /**
     * Returns the stored password only when the current user's settings hold fingerprintEnabled
     * set to true and also hold a password; a missing user, settings or key gives null. A
     * fingerprintEnabled value that is not a Boolean makes the cast throw.
     */
    override fun getSavedPassword(): String? {
        val currentUser = SessionManager.getInstance().currentUser ?: return null
        val settings = currentUser.settings ?: return null
        if (settings.containsKey("fingerprintEnabled")){
            if (settings["fingerprintEnabled"] as Boolean) {
                return if (settings.containsKey("password")) {
                    settings["password"] as String
                } else {
                    null
                }
            }
        }
        return null
    }
}
