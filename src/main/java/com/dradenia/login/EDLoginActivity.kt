/*
 * Runs the login screen, which signs a user in by email and password, by a fingerprint that
 * unlocks a saved password, by Google Sign-In, or by Sign in with Apple in a WebView dialog. Every
 * route ends in a call on the LoginContract presenter made in onCreate. The presenter answers
 * through the callback overrides: onItemSelected for field errors, onValueChanged for server
 * messages and openProjectListActivity after login. The Apple redirect handler fills the code,
 * secret and email fields that loginWithToken then reads. The fingerprint steps run in order:
 * checkFingerprintLogin, initFingerprintAuth, createFingerprintKey, initCipher and
 * startFingerprintListening.
 */
package com.dradenia.login

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dradenia.edcontrols.BaseActivity
import com.dradenia.edcontrols.EDPrivacyPolicyActivity
import androidx.core.content.ContextCompat
import com.dradenia.edcontrols.R
import com.dradenia.edcontrols.ResetPasswordActivity
import com.dradenia.login.authentication.EDMfaOtpActivity
import com.dradenia.project.ProjectListActivity
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import java.io.File
import java.security.KeyStore
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import retrofit.RetrofitError
import unnamed.ActionCallbacks
import unnamed.ActivityCallbacks
import unnamed.Analytics
import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.AppleConstants
import unnamed.AuthExtensions
import unnamed.AuthProvider
import unnamed.AuthRoot
import unnamed.ClientConfig
import unnamed.DialogHelper
import unnamed.AlertDialogHelper
import unnamed.DradeNiaApi
import unnamed.FullScreenDialogFragment
import unnamed.LoginContract
import unnamed.LoginInteractorImpl
import unnamed.LoginPresenter
import unnamed.RegistrationDialogFragment
import unnamed.ServerUrls
import unnamed.SessionManager

/**
 * Serves as the view for LoginPresenter and takes results from the Google account picker and the
 * password-reset screen through onActivityResult, under request codes 200 and 100.
 */
class EDLoginActivity : BaseActivity(), ActionCallbacks, ActivityCallbacks {
    /**
     * A new dialog is made on each showAppleAuthWebView call, and the redirect handler dismisses
     * it once the URL carries a success parameter. It is lateinit, so reading it through
     * getAppledialog before the first Apple sign-in throws.
     */
    private lateinit var appledialog: Dialog
    /**
     * Gson form of the Google sign-in options, set in onCreate and saved to SessionManager.
     */
    private var signInOptionsJson : String? = null
    private val TAG = "EDLoginActivity"

    /**
     * Runs at construction, before onCreate; none of the results of these three calls is kept.
     */
    init {
        AuthProvider.newBuilder("apple.com")
        AuthExtensions.getAuth(AuthRoot.instance)
        ClientConfig.Builder().build()
    }

    /**
     * Opens the Apple authorization page in a new WebView inside a new dialog, with JavaScript and
     * script-opened windows allowed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun showAppleAuthWebView(url: String) {
        // Each call replaces the appledialog field, so the redirect handler always dismisses the
        // most recent dialog.
        appledialog = Dialog(this)
        val appleAuthWebView = WebView(this)
        appleAuthWebView.isVerticalScrollBarEnabled = false
        appleAuthWebView.isHorizontalScrollBarEnabled = false
        // AppleWebViewClient catches the redirect back to AppleConstants.REDIRECT_URI rather than
        // letting the WebView load it.
        appleAuthWebView.webViewClient = AppleWebViewClient()
        appleAuthWebView.settings.javaScriptEnabled = true
        appleAuthWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        // Remote debugging of WebView content is on only in a debuggable build: a set
        // FLAG_DEBUGGABLE bit gives a non-zero AND result.
        WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        appleAuthWebView.loadUrl(url)
        appledialog.setContentView(appleAuthWebView)
        appledialog.show()
    }

    /**
     * The two request codes are checked one after the other, not as alternatives, and a cancelled
     * result is ignored for both.
     */
    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 200 is the one launchGoogleSignIn uses. Any result other than cancel goes
        // on to handleGoogleSignInResult, including a failed sign-in.
        if (requestCode == 200 && resultCode != Activity.RESULT_CANCELED) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }

        // Request code 100 comes from the forgot-password screen. Only the exact extra value
        // incompleteRegistration opens the registration dialog, and a null intent or missing extra
        // does nothing.
        if (requestCode == 100 && resultCode != Activity.RESULT_CANCELED) {
            val incompleteRegistration = data?.getStringExtra("INCOMPLETE_REGISTRATION")
            if (data != null && incompleteRegistration != null && incompleteRegistration == "incompleteRegistration")
                showRegistrationDialog()
        }
    }
    /**
     * Counted in handleBackPress and set back to zero on every third press.
     */
    private var backPressCount: Int = 0
    /**
     * Null until onCreate. Every login path dereferences it with !!, so none of them may run
     * before onCreate.
     */
    private var presenter: LoginContract? = null
    /**
     * Set by onAppleSignInClick just before launchAppleSignIn reads it.
     */
    private lateinit var appleAuthURLFull: String

    private inner class AppleWebViewClient : WebViewClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request gives the string "null", which fails the prefix check, so the WebView
            // loads the page itself.
            val uri = request?.url.toString()
            // Returning false lets the WebView load any URL outside the redirect URI, such as the
            // authorization pages themselves.
            if (!uri.startsWith(AppleConstants.REDIRECT_URI)) return false
                // The redirect is parsed first, so the code, secret and email fields are filled
                // before loginWithToken reads them below.
                handleAppleRedirect(uri)
                // Any success parameter closes the dialog, but only success=true logs in. For
                // example, a redirect ending in success=false closes the dialog and makes no login
                // call.
                if (uri.contains("success=")) {
                    appledialog.dismiss()
                    if (uri.contains("success=true")) presenter!!.loginWithToken(appleUserEmail, "apple", appleAuthCode)
                }
                // True tells the WebView the redirect was handled here and must not be loaded.
                return true
        }

        /**
         * String-based overload. Unlike the request overload above, it stores the redirect values
         * and closes the dialog but makes no loginWithToken call.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (!url.startsWith(AppleConstants.REDIRECT_URI)) return false
                handleAppleRedirect(url)
                if (url.contains("success=")) {
                    appledialog.dismiss()
                }
                return true
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            val layoutParams = view?.layoutParams
            layoutParams?.height = (rect.height() * 0.9f).toInt()
            view?.layoutParams = layoutParams
        }

        @SuppressLint("LongLogTag")
        fun handleAppleRedirect(url: String) {
            val uri = Uri.parse(url)
            val success = uri.getQueryParameter("success")
            if (success == "true") {
                val code = (uri.getQueryParameter("code") ?: "")
                appleAuthCode = code
                val authCode = appleAuthCode
                val secret = (uri.getQueryParameter("client_secret") ?: "")
                appleClientSecret = secret
                val authClientSecret = appleClientSecret
                // The email is read only when the URL text contains "email" anywhere. Otherwise
                // appleUserEmail keeps its earlier value, and a present check with no email
                // parameter stores an empty string.
                if (url.contains("email")) {
                    val email = uri.getQueryParameter("email")
                    appleUserEmail = email ?: ""
                }
            } else if (success == "false") {
                // a failed sign-in leaves the stored values untouched
            }
        }
    }

    /**
     * Filled by handleAppleRedirect or setAppleAuthCode. Because it is lateinit, getAppleAuthCode
     * throws if neither has run yet.
     */
    private lateinit var appleAuthCode: String
    /**
     * Starts as an empty string rather than lateinit, so reading it never throws, even after a
     * redirect that carried no email.
     */
    private var appleUserEmail = ""
    private lateinit var appleClientSecret: String

    /**
     * Closes the progress dialog that onRefresh opens.
     */
    override fun dismissLoading() {
        AlertDialogHelper.get().dismissProgress()
    }

    /**
     * Alias of the AES key in the Android Keystore. createFingerprintKey generates the key under
     * this name and initCipher loads it by the same name.
     */
    private val keyAlias = "EDAndroid"
    private var cipher: Cipher? = null
    private var keyStore: KeyStore? = null
    private var keyGenerator: KeyGenerator? = null
    /**
     * Built on the first initFingerprintAuth that reaches it and reused on later calls.
     */
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    private var fingerprintManager: FingerprintManager? = null
    /**
     * Holds the active listener so cancelFingerprint can stop it. Each startFingerprintListening
     * replaces it.
     */
    private var fingerprintCallback: FingerprintAuthCallback? = null
    /**
     * Set when the registration dialog opens and cleared only through clearRegistrationInProgress.
     * While it is true, checkFingerprintLogin does nothing.
     */
    private var registrationInProgress: Boolean = false
    private var keyguardManager: KeyguardManager? = null
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Latest Android version reported by the server, written by fetchVersionInfo. It stays empty
     * until that call succeeds.
     */
    private var serverVersion: String = ""



    fun getServerVersion() : String {
        return this.serverVersion
    }

    fun setServerVersion(version: String) {
        this.serverVersion = version
    }

    /**
     * Initialize the [Cipher] instance with the created key in
     * the [createFingerprintKey] method.
     */
    private fun initCipher(): Boolean {
        try {
            // AES/CBC/PKCS7Padding matches the block mode and padding that createFingerprintKey
            // allows for the key. The Keystore key rejects any other combination at init.
            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        } catch (e: Exception) {
            throw RuntimeException("Failed to get Cipher", e)
        }
        try {
            if (this.keyStore == null) {
                this.keyStore = KeyStore.getInstance("AndroidKeyStore")
            }
            // The AndroidKeyStore must be loaded before getKey. If no key exists under keyAlias,
            // getKey yields null, the cast to SecretKey fails, and the failure is rethrown below
            // as "Failed to init Cipher". The method returns true or throws; it never returns
            // false.
            this.keyStore!!.load(null)
            val key = keyStore!!.getKey(keyAlias, null) as SecretKey
            // The key requires user authentication, so this cipher becomes usable only after a
            // fingerprint authenticates it through the CryptoObject.
            this.cipher!!.init(Cipher.ENCRYPT_MODE, key)
            return true
        } catch (e: Exception) {
            throw RuntimeException("Failed to init Cipher", e)
        }

    }

    /**
     * Returns false without a secure keyguard or without the USE_BIOMETRIC permission, and true
     * otherwise.
     */
    private fun isFingerprintAvailable(): Boolean {
        var keyguardManager: KeyguardManager? = null
        keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager


        if (!keyguardManager.isKeyguardSecure) {
            return false
        } else {
            val hasPermission: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC)
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                return false
            } else {
                packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                return true
            }
        }
    }


    /**
     * Plain accessors for the Apple sign-in state. The getters backed by lateinit fields throw if
     * called before a value is set.
     */
    fun setAppleAuthCode(code: String) {
        this.appleAuthCode = code
    }

    fun getAppleAuthCode(): String {
        return this.appleAuthCode
    }

    fun setAppleUserEmail(userEmail: String) {
        this.appleUserEmail = userEmail
    }

    fun getAppleUserEmail(): String {
        return this.appleUserEmail
    }

    fun setAppleClientSecret(code: String) {
        this.appleClientSecret = code
    }

    fun getAppleClientSecret(): String {
        return this.appleClientSecret
    }

    fun setAppleAuthURLFull(url: String) {
        this.appleAuthURLFull = url
    }

    fun getAppleAuthURLFull(): String {
        return this.appleAuthURLFull
    }

    fun setAppledialog(dialog: Dialog) {
        this.appledialog = dialog
    }

    fun getAppledialog(): Dialog {
        return this.appledialog
    }

    /**
     * Offers fingerprint login when an email is entered and a password is saved for it.
     */
    @SuppressLint("NewApi")
    private fun checkFingerprintLogin() {
        if (registrationInProgress) {
            return
        }
        val helperObj = AppHelper.getInstance()

        if (!helperObj.isFingerprintAuthAvailable(this)) {
            return  // not applicable
        }

        // Reading normalizeEmailInput lowercases the email field in place. A non-empty email is
        // saved to the session before the presenter is asked for a saved password, and an empty
        // field ends the check.
        if (normalizeEmailInput?.length!! > 0) {
            SessionManager.initialize(this).setEmail(normalizeEmailInput)

            // The sensor starts listening, and the prompt appears, only when a saved password
            // exists. The dialog's single button is labelled cancel and stops listening through
            // cancelFingerprint.
            if(presenter!!.getSavedPassword() != null) {
                initFingerprintAuth()
                AlertDialogHelper.get().showDialog(
                    this,
                    true,
                    R.drawable.ic_fingerprint,
                    resources.getString(R.string.m_lbl_fingerprint_for),
                    resources.getString(R.string.m_lbl_login_fingerprint),
                    resources.getString(R.string.m_btn_cancel),
                    object : AlertDialogHelper.PositiveListener{
                        override fun onClick(){
                            cancelFingerprint()
                        }

                    },
                    null,
                    null
                )

            }
        }

    }


    @TargetApi(23)
    fun cancelFingerprint(){
        fingerprintCallback?.cancelAuthentication()
        fingerprintCallback = null
    }

    /**
     * Initialize the authentication process
     */
    @TargetApi(23)
    private fun initFingerprintAuth() {
        // Get the FingerprintManager and KeyguardManager
        if (fingerprintManager == null) {
            this.fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
        }
        this.keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager


        // Needs fingerprint hardware, a secure keyguard and at least one enrolled fingerprint. If
        // any is missing, the method returns without listening.
        if (fingerprintManager!!.isHardwareDetected
            && keyguardManager!!.isKeyguardSecure
            && fingerprintManager!!.hasEnrolledFingerprints()
        ) {

            try {
                // A key is generated on every call under the same alias, replacing the earlier
                // one. A failure is printed and ends this attempt before listening starts.
                this.createFingerprintKey()
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            // The CryptoObject is created only on the first pass. An exception from initCipher is
            // not caught here and leaves the method.
            if (cryptoObject == null) {
                if (initCipher()) {
                    cryptoObject = FingerprintManager.CryptoObject(cipher!!)
                }
            }

            this.startFingerprintListening()
        }
    }

    @TargetApi(23)
    private fun startFingerprintListening() {
        // Each call makes a fresh callback with its own CancellationSignal. cryptoObject must
        // already be set or the !! throws.
        val context = this
        fingerprintCallback = FingerprintAuthCallback(context)
        fingerprintCallback?.startAuthentication(fingerprintManager!!, cryptoObject!!)
    }

    /**
     * This main activity uses the Authentication call back to handle the success/failure scenarios
     */

    @TargetApi(23)
    inner class FingerprintAuthCallback(private val context: Context) :
        FingerprintManager.AuthenticationCallback() {
        /**
         * Created in startAuthentication and nulled by cancelAuthentication. onAuthenticationError
         * shows its toast only while this is non-null, so the error that follows a cancel stays
         * silent.
         */
        private var cancellationSignal: CancellationSignal? = null



        fun startAuthentication(
            fingerprintManager: FingerprintManager,
            cryptoObject: FingerprintManager.CryptoObject
        ) {
            // The signal is made first. Without USE_FINGERPRINT the method returns before
            // authenticate, so no scan starts and no callback will fire.
            cancellationSignal = CancellationSignal()
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            // Flags are 0, and this object receives every result callback for the scan.
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null)
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            if (cancellationSignal != null) {
                Toast.makeText(context, "Authentication error\n" + errString, Toast.LENGTH_LONG)
                    .show()
            }
        }

        /**
         * Called with recoverable hints during a scan, such as a dirty sensor; the scan continues.
         */
        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
            Toast.makeText(context, "Authentication help\n" + helpString, Toast.LENGTH_LONG)
                .show()

        }

        /**
         * A fingerprint was read but not recognised. The scan stays active for another try.
         */
        override fun onAuthenticationFailed(){
            Toast.makeText(context, resources.getString(R.string.m_lbl_Auth_failed), Toast.LENGTH_LONG)
                .show()
        }

        /**
         * On success, the saved password for the email now in the field goes through the same
         * presenter.login call as a typed password. With no saved password nothing happens, and
         * any exception is swallowed.
         */
        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {

            SessionManager.initialize(this@EDLoginActivity).setEmail(normalizeEmailInput)
            val userEmail = normalizeEmailInput

            if (userEmail != null){
                try {
                    presenter!!.getSavedPassword()?.let {
                        AlertDialogHelper.get().dismissProgress()
                        presenter!!.login(userEmail, it)
                    }
                } catch (e: Exception) {
                    e.message
                }
           }

        }

        fun cancelAuthentication() {
            cancellationSignal?.cancel()
            cancellationSignal = null
        }

    }

    /**
     * Turns off error display on both input layouts, hiding whatever messages onItemSelected set.
     */
    override fun clearErrors() {
        (findViewById(R.id.login_activity_emailId_textInputLayout) as TextInputLayout).isErrorEnabled =
            false
        (findViewById(R.id.login_activity_password_textInputLayout) as TextInputLayout).isErrorEnabled =
            false

    }

    /**
     * Marks registration as in progress, which holds off fingerprint prompts until
     * clearRegistrationInProgress. It then opens RegistrationDialogFragment with VIEW-TYPE set to
     * Registration. The DEMO_EXPIRED case in onValueChanged opens the same fragment with
     * TrialExpire.
     */
    private fun showRegistrationDialog() {
        registrationInProgress = true
        val fragment = RegistrationDialogFragment()
        val ft = fragmentManager.beginTransaction()
        val b = Bundle()
        b.putString("VIEW-TYPE", "Registration")
        fragment.arguments = b
        fragment.show(ft, RegistrationDialogFragment.DIALOG_TAG)
    }

    /**
     * Empties the password, then requests a signed link for the last stored email if there is one.
     */
    override fun onReset() {
        clearPasswordField()
        loadSavedEmailAndLogin()
    }

    fun clearRegistrationInProgress() {
        registrationInProgress = false
    }

    override fun onNoUsage() {
        System.out.print("No usage ...")
    }

    /**
     * Starts the version check, then opens the project list. This activity is not finished, so it
     * stays below it on the back stack.
     */
    fun openProjectList() {
        fetchVersionInfo()
        startActivity(Intent(this@EDLoginActivity, ProjectListActivity::class.java))
    }

    // phones are locked to portrait, tablets may rotate
    private fun setOrientationByDevice() {
        if (!AppUtils.getInstance().isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate and setContentView.
        setOrientationByDevice()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        setupViews()
        isFingerprintAvailable()
        FirebaseAnalytics.getInstance(this)
        // The presenter is created after setupViews. The listeners wired there reach presenter!!
        // only on user action, which comes after onCreate returns.
        presenter = LoginPresenter(this, LoginInteractorImpl())

        // Only an explicit false shows the snackbar. A missing extra or true does nothing, and the
        // false value is removed from the intent once it has been seen.
        if (intent.extras != null) {
            if (intent.extras!!.containsKey("isLicenseValid")) {
                val isValid = intent.extras!!.getBoolean("isLicenseValid")
                if (!isValid) {
                    intent.removeExtra("isLicenseValid")
                    showInvalidSessionSnackbar()
                }
            }
        }

         // Requesting an ID token for the server client ID in google_sso_server_id_token fills
         // account.idToken in handleGoogleSignInResult. requestEmail makes account.email available
         // there.
         val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                 .requestIdToken(getString(R.string.google_sso_server_id_token))
                 .requestEmail()
                 .build()

        signInOptionsJson  = Gson().toJson(gso)
        signInOptionsJson?.let { SessionManager.getInstance().setGoogleSsoOptions(it) }


         googleSignInClient = GoogleSignIn.getClient(this,gso)

    }

    override fun onDestroy() {
        // Assumes onCreate ran. The view is detached from the presenter before super.onDestroy.
        presenter!!.detachView()
        super.onDestroy()
    }

    @TargetApi(23)
    override fun onResume() {
        super.onResume()

        // Stored custom headers take priority. The license dialog is shown, and neither the email
        // prefill nor the fingerprint prompt happens on this resume.
        if (SessionManager.getInstance().hasCustomHeaders()) {
            showLicenseDialog()
        } else {
            // if user already used this device before, prefill the email to prompt the user to proceed with fingerprint auth ...

            val prefs = AppUtils.getInstance().getLastEmailPreferences(this)!!
            // The stored email is kept encrypted and is decrypted before it fills the field.
            // checkFingerprintLogin then reads that field, and with an empty field it stops before
            // prompting.
            val lastEmailId = prefs.getString("emailID", null)
            if (lastEmailId != null && lastEmailId.isNotEmpty()) {
                (findViewById(R.id.login_activity_emailid_editText) as EditText).setText(AppHelper.getInstanceLazy().decrypt(lastEmailId, this))
            }

            checkFingerprintLogin()
        }
    }

    private fun clearPasswordField() {
        (findViewById(R.id.login_activity_password_editText) as EditText).text.clear()
    }

    /**
     * Every third press opens the project list and resets the count. For example, presses one and
     * two each re-run loadSavedEmailAndLogin, and press three opens the list.
     */
    override fun handleBackPress(){
        backPressCount += 1
        if (backPressCount == 3) {
            backPressCount = 0
            openProjectList()
        } else {
            loadSavedEmailAndLogin()
        }
    }

    /**
     * Nothing happens when no email is stored. Otherwise the stored value is decrypted before
     * fetchSignedLink receives it along with this activity.
     */
    fun loadSavedEmailAndLogin(){
        val prefs = AppUtils.getInstance().getLastEmailPreferences(this)!!
        val lastEmailId = prefs.getString("emailID", null)
        if (lastEmailId != null && lastEmailId.isNotEmpty()) {
            val encEmail = AppHelper.getInstanceLazy().decrypt(lastEmailId, this)
            DradeNiaApi.getInstance().fetchSignedLink(encEmail, this)
        }
    }

    private fun setupViews() {
        // SDK version >= 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
             window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
             window.statusBarColor = resources.getColor(R.color.status_bar_color)
        }

        // Both typefaces are loaded from assets on every call. A missing font file makes
        // createFromAsset throw.
        val robotoRegularTF = Typeface.createFromAsset(assets, "Roboto-Regular.ttf")
        val robotoLightTF = Typeface.createFromAsset(assets, "Roboto-Light.ttf")

        (findViewById(R.id.tv_privacyAgreement) as TextView).setOnClickListener {
            onPrivacyClick(it)
        }



        (findViewById(R.id.login_activity_appVersion_textView) as TextView).typeface = robotoRegularTF
        (findViewById(R.id.login_activity_appVersion_textView) as TextView).text = "V" +  resources.getString(R.string.version_name)

        (findViewById(R.id.login_activity_emailid_editText) as EditText).typeface = robotoRegularTF
        (findViewById(R.id.login_activity_password_editText) as EditText).typeface = robotoRegularTF

        (findViewById(R.id.login_activity_emailId_textInputLayout) as TextInputLayout).typeface = robotoLightTF
        (findViewById(R.id.login_activity_password_textInputLayout) as TextInputLayout).typeface = robotoLightTF

        (findViewById(R.id.login_activity_forgot_password_textView) as TextView).typeface = robotoRegularTF


        (findViewById(R.id.login_activity_create_account_textView) as TextView).typeface = robotoRegularTF

        (findViewById(R.id.login_activity_login_Button) as Button).setOnClickListener {
            onLoginClick(it)
        }

        (findViewById(R.id.login_activity_create_account_textView) as TextView).setOnClickListener {
            onCreateAccountClick(it)
        }



        (findViewById(R.id.bt_googleSso) as LinearLayout).setOnClickListener {
            onGoogleSignInClick(it)
        }

        (findViewById(R.id.bt_appleSso) as LinearLayout).setOnClickListener {
            onAppleSignInClick(it)
        }

        AppHelper.getInstanceLazy().disableActionMode(findViewById(R.id.login_activity_emailid_editText) as EditText)
        AppHelper.getInstanceLazy().disableActionMode(findViewById(R.id.login_activity_password_editText) as EditText)

        (findViewById(R.id.login_activity_password_editText) as EditText).setOnEditorActionListener { v, actionId, event -> onEditorAction(v, actionId, event) }
        (findViewById(R.id.login_activity_password_editText) as EditText).setOnClickListener { onPasswordClick(it) }
        (findViewById(R.id.login_activity_password_editText) as EditText).setOnFocusChangeListener { v, hasFocus -> onPasswordFocusChange(v, hasFocus) }
        (findViewById(R.id.login_activity_forgot_password_textView) as TextView).setOnClickListener { onForgotPasswordClick(it) }

        disableLongClick()
    }

    private fun disableLongClick() {
        (findViewById(R.id.login_activity_password_editText) as EditText).isLongClickable = false
        (findViewById(R.id.login_activity_emailid_editText) as EditText).isLongClickable = false
    }

    /**
     * Method used to create key for fingerprint authentication
     */
    @TargetApi(23)
    private fun createFingerprintKey() {
        try {
            // A new AndroidKeyStore instance replaces the one in keyStore, and initCipher reuses
            // it because the field is then non-null.
            this.keyStore = KeyStore.getInstance("AndroidKeyStore")
            this.keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            )

            this.keyStore!!.load(null)
            // The key is AES for encrypt and decrypt, in CBC mode with PKCS7 padding, matching
            // initCipher. User authentication is required with no validity period, so every use of
            // the key needs a fingerprint through the CryptoObject.
            keyGenerator!!.init(
                KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            )
            keyGenerator!!.generateKey()
        } catch (e: Exception) {
            // Any failure is rethrown wrapped, and initFingerprintAuth catches it and stops.
            throw RuntimeException("Failed to create fingerprint key", e)
        }

    }

    private val normalizeEmailInput: String?
        get() {
            (findViewById(R.id.login_activity_emailid_editText) as EditText).setText((findViewById(R.id.login_activity_emailid_editText) as EditText).text.toString().lowercase())
            return (findViewById(R.id.login_activity_emailid_editText) as EditText).text.toString()
        }

    private fun getPasswordText(): String {
        return (findViewById(R.id.login_activity_password_editText) as EditText).text.toString()
    }

    /**
     * The email is lowercased but not trimmed, and the password is sent exactly as typed.
     * openMfaOtp, by contrast, trims both.
     */
    private fun performLogin() {
        presenter!!.login(normalizeEmailInput, getPasswordText())
    }

    /**
     * Shows the progress dialog that dismissLoading closes. A fingerprint success also closes it
     * before logging in.
     */
    override fun onRefresh() {
        AlertDialogHelper.get().showProgress(
            this,
            resources.getString(R.string.m_ldng_lding)
        )
    }

    /**
     * Maps the presenter's validation codes to the UI. Each of the three field errors marks one
     * layout and clears the other. Invalid user, invalid token and network errors show an OK
     * dialog, and any other string changes nothing.
     */
    override fun onItemSelected(inValidError: String) {
        when {
            "Invalid UserName" == inValidError -> {
                (findViewById(R.id.login_activity_emailId_textInputLayout) as TextInputLayout).isErrorEnabled = true
                (findViewById(R.id.login_activity_emailId_textInputLayout) as TextInputLayout).error = getString(R.string.m_err_vald_emal)
                (findViewById(R.id.login_activity_password_textInputLayout) as TextInputLayout).isErrorEnabled = false
            }
            "Blank UserName" == inValidError -> {
                (findViewById(R.id.login_activity_emailId_textInputLayout) as TextInputLayout).isErrorEnabled = true
                (findViewById(R.id.login_activity_emailId_textInputLayout) as TextInputLayout).error = getString(R.string.m_wrn_usr_name)
                (findViewById(R.id.login_activity_password_textInputLayout) as TextInputLayout).isErrorEnabled = false
            }
            "Blank Password" == inValidError -> {
                (findViewById(R.id.login_activity_password_textInputLayout) as TextInputLayout).isErrorEnabled = true
                (findViewById(R.id.login_activity_password_textInputLayout) as TextInputLayout).error = getString(R.string.m_wrn_passwd)
                (findViewById(R.id.login_activity_emailId_textInputLayout) as TextInputLayout).isErrorEnabled = false
            }
            "Invalid User" == inValidError || "Invalid Token" == inValidError -> AlertDialogHelper.get().showDialog(
                this, false, null, resources.getString(R.string.m_lbl_pjt_titl), resources.getString(R.string.m_wrn_login_fail),
                resources.getString(R.string.m_btn_ok), null, null, null
            )
            "NetworkError" == inValidError -> AlertDialogHelper.get().showDialog(
                this,
                false,
                null,
                resources.getString(R.string.m_lbl_pjt_titl),
                resources.getString(R.string.m_err_no_nw),
                resources.getString(R.string.m_btn_ok),
                null, null, null
            )
        }
    }

    /**
     * Clears the password, then turns a server message into the text of one OK dialog.
     * DEMO_EXPIRED, REVOKED_ACCESS, Valid_Phone_Number and Invalid_Phone_Number return early and
     * open their own screen or request instead. Unmatched messages and "connect timed out" are
     * shown as received.
     */
    override fun onValueChanged(message: String, source:String) {
        var errMsg = message
        clearPasswordField()
        when (message) {
            "REGISTRATION_INCOMPLETE" -> {
                // The __SSO_TYPE__ placeholder in the localized text is replaced with GOOGLE or
                // APPLE, and the Google client is signed out. Any other source gets the
                // unknown-user text.
                val localizedMessage = resources.getString(R.string.m_lbl_register_err)
                if (source == "google") {
                    googleSignInClient?.signOut()
                    errMsg = localizedMessage.replace("__SSO_TYPE__", "GOOGLE")
                } else if (source == "apple") {
                    errMsg = localizedMessage.replace("__SSO_TYPE__", "APPLE")
                } else {
                    errMsg = resources.getString(R.string.m_wrn_unknwn_usr)
                }
            }


            "DEMO_EXPIRED" -> {
                val fragment = RegistrationDialogFragment()
                val ft = fragmentManager.beginTransaction()
                val b = Bundle()
                b.putString("VIEW-TYPE", "TrialExpire")

                fragment.arguments = b
                fragment.show(ft, RegistrationDialogFragment.DIALOG_TAG)
                return
            }
            "REVOKED_ACCESS" -> {
                DialogHelper.getInstance().showAccessRevokedDialog(this, resources.getString(R.string.m_lbl_aceess_revoked_msg))
                return
            }
            "Valid_Phone_Number" -> {
                // A valid phone number leads to the one-time-code screen. The source decides
                // whether openMfaOtp takes the email from the session or from the fields.
                openMfaOtp(source)
                return
            }
            "404 " -> errMsg = resources.getString(R.string.m_wrn_unknwn_usr)
            "NOT_FOUND" -> errMsg = resources.getString(R.string.m_wrn_unknwn_usr)
            "Invalid Password" -> errMsg = resources.getString(R.string.m_wrn_login_fail)
            "PENDING_VERIFICATION" ->
                errMsg = resources.getString(R.string.m_inf_verify_pending_a) + " " + resources.getString(
                        R.string.m_inf_verify_pending_b
                    )

            "404 Not Found" -> errMsg = resources.getString(R.string.m_wrn_unknwn_usr)

            "user registration not confirmed" -> errMsg =
                    resources.getString(R.string.m_inf_verify_pending_a) + " " +
                    resources.getString(R.string.m_inf_verify_pending_b)

                "Invalid_Phone_Number" ->{
                onInvalidPhoneNumber()
                return
                }


    "401 " ->
                if (source == "apple")
                // Only an Apple 401 gets its own text. A 401 from any other source keeps errMsg as
                // the raw "401 ".
                errMsg = resources.getString(R.string.m_lbl_apple_err)

            "400 " -> errMsg = resources.getString(R.string.m_wrn_unknwn_usr)

            "connect timed out" -> {}
            "400 Bad Request" ->  errMsg = resources.getString(R.string.m_wrn_login_fail)
        }

        // Every case that did not return ends here, showing errMsg in one dialog.
        AlertDialogHelper.get().showDialog(
            this,
            false,
            null,
            resources.getString(R.string.m_lbl_pjt_titl),
            errMsg,
            resources.getString(R.string.m_btn_ok),
            null, null, null
        )
    }

 fun openMfaOtp(loginType : String){
     var email: String? = ""
     var password = ""
        val intent = Intent(this, EDMfaOtpActivity::class.java)
        if(loginType == "google"){
            email = SessionManager.getInstance().currentUser.username
            password = ""
        }else{
            email = (findViewById(R.id.login_activity_emailid_editText) as EditText).text.toString().let {
                (it.trim().toLowerCase())
            }
            password = (findViewById(R.id.login_activity_password_editText) as EditText).text.toString().let {
                it.trim()
            }

        }
        intent.putExtra("Email",email)
        intent.putExtra("Password",password)
        intent.putExtra("source",loginType)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }


    /**
     * Does nothing when the session is not sync-ready. Otherwise it fetches the user document, and
     * ProfileResponseCallback decides on the dialog.
     */
    private fun onInvalidPhoneNumber() {

        if (!SessionManager.getInstance().isSyncReady) return

        DradeNiaApi.getInstance().fetchUserDoc(this, ProfileResponseCallback())

    }

    /**
     * A tap on the password field re-runs checkFingerprintLogin, so the prompt can appear more
     * than once.
     */
    private fun onPasswordClick(v: View) {
        checkFingerprintLogin()
    }

    /**
     * Runs both when the field gains focus and when it loses it.
     */
    private fun onPasswordFocusChange(v: View, hasFocus: Boolean) {
        checkFingerprintLogin()
    }

    private fun onPrivacyClick(v: View){
        openPrivacyPolicyScreen()
    }

    /**
     * The policy address is a ServerUrls.pick base, a fixed path and the device language code, so
     * a French locale gives a path ending in fr.html. Restrict_Privacy_Stmt_To_Accept is passed as
     * true.
     */
    fun openPrivacyPolicyScreen(){
        val privacyPolicyLink =
            ServerUrls.pick("https://comm.vendor.example") + "/iabpprivacy/app/v001/" +
                    Locale.getDefault().language + ".html"
        val intent = Intent(this@EDLoginActivity, EDPrivacyPolicyActivity::class.java)
        intent.putExtra("privacyPolicyLink", privacyPolicyLink)
        intent.putExtra("Restrict_Privacy_Stmt_To_Accept", true)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
    /**
     * The duration is set to 15000 ms after make, which overrides LENGTH_LONG. The close action
     * dismisses it earlier.
     */
    fun showInvalidSessionSnackbar() {
        val snackbar = Snackbar.make(findViewById(R.id.main_linearLayout), resources.getString(R.string.m_wrn_invalidsession), Snackbar.LENGTH_LONG)
        snackbar.setAction(getString(R.string.m_btn_close)) { snackbar.dismiss() }
        snackbar.setActionTextColor(Color.WHITE)
        snackbar.duration = 15000

        (snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
        snackbar.show()
    }

    /**
     * Opens EDPrivacyPolicyActivity with the policy link, version and mandatory flag that came
     * from the server.
     */
    fun showErrorMessage(version: String?, link: String?, showAlert: Boolean) {
        val intent = Intent(this@EDLoginActivity, EDPrivacyPolicyActivity::class.java)
        intent.putExtra("privacyPolicyLink", link)
        intent.putExtra("version", version)
        intent.putExtra("mandatory", showAlert)
            startActivity(intent)
    }

    /**
     * With the policy accepted and the session sync-ready, user info is fetched and the project
     * list opens whether that fetch succeeds or fails. If the session is not sync-ready nothing
     * happens. An unaccepted policy opens the policy screen instead.
     */
    override fun openProjectListActivity(
        isPrivacyAccepted: Boolean,
        privacyPolicyStatementLink: String,
        privacyPolicyVersion: String,
        isMandatory: Boolean
    ){
        if (isPrivacyAccepted) {
            if (SessionManager.getInstance().isSyncReady) {
                DradeNiaApi.getInstance().fetchUserInfo(this, object : DradeNiaApi.ResultCallback {
                    override fun onSuccess(`object`: Any?) {
                        try {
                            // A demo user, marked by the string "true" at userInfo.isDemoUser,
                            // gets syncing set and initTourStates called. A missing field, a null
                            // value or a failed cast is ignored, and the list still opens.
                            val responseMap : java.util.HashMap<String,Any?> = `object` as HashMap<String, Any?>
                            if (responseMap.containsKey("userInfo") && responseMap["userInfo"] != null) {
                                val userInfo = responseMap["userInfo"] as HashMap<String, Any>
                                if (userInfo.containsKey("isDemoUser") && userInfo["isDemoUser"] != null) {
                                    val isDemoUser = userInfo["isDemoUser"] as String
                                    if (isDemoUser == "true") {
                                        SessionManager.getInstance().currentUser.setSyncing(true)
                                        SessionManager.getInstance().initTourStates()
                                    }
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        openProjectList()
                    }

                    override fun onFailure(e: RetrofitError?) {
                        openProjectList()
                    }
                })
            }
        } else {
            showErrorMessage(privacyPolicyVersion, privacyPolicyStatementLink, isMandatory)
        }
    }

    /**
     * Shows FullScreenDialogFragment through the framework fragment manager. onResume calls this
     * whenever custom headers are stored.
     */
    private fun showLicenseDialog() {
        val dialogFragment = FullScreenDialogFragment()
        val fragManager = fragmentManager
        val tr = fragManager.beginTransaction()
        dialogFragment.show(tr, FullScreenDialogFragment.TAG)
    }
    private fun onCreateAccountClick(v: View) {
            showRegistrationDialog()
    }

    private fun onGoogleSignInClick(v:View){
        launchGoogleSignIn()
    }

    private fun onAppleSignInClick(v:View){
        // Each attempt builds the authorization URL from AppleConstants with a fresh random UUID
        // as state, stores it, then opens it in the dialog.
        val state = UUID.randomUUID().toString()
        setAppleAuthURLFull(
            AppleConstants.AUTH_URL + "?client_id=" + AppleConstants.CLIENT_ID +
                    "&redirect_uri=" + AppleConstants.REDIRECT_URI +
                    "&response_type=code id_token&state=" + state +
                    "&scope=" + AppleConstants.SCOPE + "&response_mode=form_post"
        )
        launchAppleSignIn()
    }

    private fun onForgotPasswordClick(v:View){
        clearPasswordField()
        // The reset screen opens only when the session is sync-ready, and the no-network dialog
        // shows otherwise. Request code 100 routes its result to the registration check in
        // onActivityResult.
        if (SessionManager.getInstance().isSyncReady) {
            val passwordActivityIntent = Intent(this, ResetPasswordActivity::class.java)
            startActivityForResult(passwordActivityIntent, 100)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            AlertDialogHelper.get().showDialog(
                this,
                false,
                null,
                resources.getString(R.string.m_lbl_pjt_titl),
                resources.getString(R.string.m_err_no_nw),
                resources.getString(R.string.m_btn_ok),
                null, null, null
            )
        }
    }

    // the "send" action of the password keyboard starts the login
    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            performLogin()
            return true
        }
        return false
    }
    private fun onLoginClick(v: View) {
        performLogin()
        // The analytics event is logged after performLogin, whatever the outcome.
        Analytics.getInstance().logEvent(this, resources.getString(R.string.fabric_login), "LoginActivity", "EDLogin")
    }

    fun launchAppleSignIn() {
        showAppleAuthWebView(getAppleAuthURLFull())
    }

    fun launchGoogleSignIn() {
        val signInIntent = googleSignInClient?.signInIntent
        // Request code 200 must match the check in onActivityResult.
        startActivityForResult(signInIntent,200)

    }

    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
            // getResult throws ApiException when sign-in failed. On success, the email and the ID
            // token requested in onCreate go to loginWithToken with source google.
            val account = completedTask.getResult(ApiException::class.java)


            val idToken =  account.idToken

            val tempEmail = account.email

            "googleTokenId: $idToken"
            presenter!!.loginWithToken(tempEmail,"google",idToken)
    }


    /**
     * Compares the server's Android version with this build's version_name as numbers. When the
     * server version is newer, it resets the read flags in NotificationPrefrence. A request
     * failure is ignored.
     */
    fun fetchVersionInfo() {
        fetchLatestVersion(object : DradeNiaApi.ResultCallback {
            override fun onFailure(ex: RetrofitError) {
                // no-op
            }

            override fun onSuccess(obj: Any?) {
                    val mapper = ObjectMapper()
                    val json = Gson().toJson(obj)
                    val map = mapper.readValue<HashMap<String, Any>>(json, VersionMapTypeReference())
                    val versionObjMap = map["version"] as java.util.HashMap<String, Any>

                    // The comparison runs only when the version map has a non-null android entry.
                    if (versionObjMap.containsKey("android") && versionObjMap["android"] != null) {
                        val latestAndroidVersion = versionObjMap["android"].toString()
                        val currentAppVrsn = resources.getString(R.string.version_name).toString()
                        val type1: Double

                        // version_name may carry text after a space, and only the part before it
                        // is parsed, so "3.2 beta" gives 3.2.
                        if (currentAppVrsn.contains(" ")) {
                            type1 = currentAppVrsn.split(" ")[0].toDouble()
                        }else{
                            type1 =  resources.getString(R.string.version_name).toDouble()
                        }

                        serverVersion = latestAndroidVersion
                        val type = serverVersion.toDouble()
                        // For example, server 3.3 against app 3.2 takes this branch, while equal
                        // versions change nothing.
                        if (type > type1) {
                            // The prefs file is looked up directly on disk in the app's data
                            // directory to tell whether NotificationPrefrence has been written
                            // before.
                            val path = "/data/data/" + this@EDLoginActivity.packageName + "/shared_prefs/NotificationPrefrence.xml"
                            val file1 = File(path)
                            if (file1.exists()) {
                                "else top block ===$type1"
                                // A missing readappversion reads as "0.0", and a value that is not
                                // a number is caught and skipped.
                                val readAppVrsn = getSharedPreferences("NotificationPrefrence", Context.MODE_APPEND).getString("readappversion", "0.0")

                                try {
                                    val apprVrsn = readAppVrsn!!.toDouble()
                                    "else top block ===$apprVrsn"
                                    // The flags are reset once per newer server version. Stored
                                    // 3.2 with server 3.3 resets them and stores 3.3, and the next
                                    // check with server 3.3 leaves them alone.
                                    if (apprVrsn < type) {
                                        " $type else if top block ===$apprVrsn"
                                        val editor = getSharedPreferences("NotificationPrefrence", Context.MODE_PRIVATE).edit()
                                        editor.putBoolean("read", false)
                                        editor.putString("readappversion", latestAndroidVersion)
                                        editor.putBoolean("reawhatsnew", false)
                                        editor.apply()
                                    }
                                } catch (e: Exception) {
                                    "" + e.message
                                }

                            } else {
                                "if block ===$type1"
                                // With no prefs file yet, the flags are written with
                                // readappversion 0.0. A later check finds the file, sees 0.0 below
                                // the server version, and stores that version.
                                val editor = getSharedPreferences("NotificationPrefrence", Context.MODE_PRIVATE).edit()
                                editor.putBoolean("read", false)
                                editor.putString("readappversion", "0.0")
                                editor.putBoolean("reawhatsnew", false)
                                editor.apply()
                            }
                        }
                    }
            }
        })
    }

    companion object

}
