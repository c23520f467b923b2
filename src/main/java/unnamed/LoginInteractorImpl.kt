/*
 * Handles password and social sign-in through AuthManager and turns each response into session
 * state and a result for the caller's LoginCallback. On success the email is lowercased and
 * stored, the access token is copied to AppUtils.message, and user preferences are migrated.
 * Without a phone_verified key the token becomes the access token and onSuccess is called. With
 * that key the token is only stored as pending, and the caller gets Valid_Phone_Number or
 * Invalid_Phone_Number through onResult. The password path can first ask AuthManager whether the
 * stored device token is trusted, and an ACCEPTED answer turns the pending token into the access
 * token.
 */
package unnamed

import com.dradenia.model.networkapi.TrustedDeviceResponse

class LoginInteractorImpl : LoginInteractor {
    override fun login(username: String, password: String, listener: LoginInteractor.LoginCallback) {
        AuthManager.getInstance().login(username,password,LoginCallback(username, password, listener))
    }



    override fun loginWithSocial(email: String, source: String, tokenId: String, listener: LoginInteractor.LoginCallback) {
        AuthManager.getInstance().ssoLogin(email,source,tokenId,SocialLoginCallback(email, listener, source))
    }

    /**
     * Unlike the password path, this one migrates preferences with an empty password, never runs
     * the trusted-device check, and reports the phone result with the source it was built with.
     */
    private class SocialLoginCallback internal constructor(private val username: String, private val listener: LoginInteractor.LoginCallback, private val source: String) : AuthManager.NetworkResponseListener {
        override fun onError(errorMessage: String, source: String) {
            listener.onResult(errorMessage, source)
        }
        

        override fun onSuccess(response: Any) {
            // The response must be a map whose access_token is a String; any other shape makes the
            // casts throw ClassCastException before any session state is written.
            val data = response as HashMap<String, Any>

            val user = username.lowercase()
            val token = data["access_token"] as String
            AppUtils.getInstance().message = token
            SessionManager.getInstance().setEmail(user)
            SessionManager.getInstance().migrateUserPreferences(user, "")
            if (!data.containsKey("phone_verified")) {
                SessionManager.getInstance().setAccessToken(token)
                listener.onSuccess()
            } else {
                SessionManager.getInstance().setPendingToken(token)
                // A phone_verified value of false yields "Invalid_Phone_Number"; the token stays
                // pending either way.
                val p = if (data["phone_verified"] as Boolean) "Valid_Phone_Number" else "Invalid_Phone_Number"
                listener.onResult(p, source)
            }
        }
    }

    private class LoginCallback internal constructor(private val username: String, private val password: String, private val listener: LoginInteractor.LoginCallback) : AuthManager.NetworkResponseListener {
        override fun onError(errorMessage: String, source: String) {
            listener.onResult(errorMessage, source)
        }

        override fun onSuccess(response: Any) {
            val data = response as HashMap<String, Any>

            val user = username.lowercase()
            val token = data["access_token"] as String
            AppUtils.getInstance().message = token
            SessionManager.getInstance().setEmail(user)
            SessionManager.getInstance().migrateUserPreferences(user, password)
            if (!data.containsKey("phone_verified")) {
                SessionManager.getInstance().setAccessToken(token)
                listener.onSuccess()
            } else {
                SessionManager.getInstance().setPendingToken(token)
                val deviceToken = SessionManager.getInstance().deviceToken
                // Only a non-null, non-empty device token triggers the trusted-device check;
                // otherwise the phone result is reported at once with an empty source.
                if (deviceToken != null && deviceToken.isNotEmpty()) {
                    AuthManager.getInstance().checkTrustedDevice(token, deviceToken, PhoneVerifyCallback(token, listener, data))
                } else
                    listener.onResult(if (data["phone_verified"] as Boolean) "Valid_Phone_Number" else "Invalid_Phone_Number", "")
            }
        }

        /**
         * Any outcome other than ACCEPTED, including a failed request, falls back to the same
         * phone_verified result and leaves the token pending.
         */
        private class PhoneVerifyCallback internal constructor(private val accessToken: String, private val listener: LoginInteractor.LoginCallback, private val data: HashMap<String, Any>) : AuthManager.NetworkResponseListener {

            override fun onError(errorMessage: String, source: String) {
                errorMessage.toString()
                listener.onResult(if (data["phone_verified"] as Boolean) "Valid_Phone_Number" else "Invalid_Phone_Number", "")
            }

            override fun onSuccess(response: Any) {
                val trustedDeviceResponse = response as TrustedDeviceResponse

                trustedDeviceResponse.toString()

                // The match is exact and case-sensitive, so only the code "ACCEPTED" promotes the
                // pending token.
                if (trustedDeviceResponse.code.equals("ACCEPTED")) {
                    SessionManager.getInstance().setAccessToken(accessToken)
                    listener.onSuccess()
                } else {
                    listener.onResult(if (data["phone_verified"] as Boolean) "Valid_Phone_Number" else "Invalid_Phone_Number", "")
                }
            }


        }


    }
}
