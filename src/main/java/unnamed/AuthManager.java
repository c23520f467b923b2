package unnamed;

import java.util.HashMap;

/**
 * REST facade of the sign-in: password and SSO login, and the trusted-device check. A login
 * answers a HashMap with "access_token" (and "phone_verified" when the account uses MFA); a
 * failure answers the server's error code (e.g. "Invalid Password", "NOT_FOUND") and the source.
 */
public class AuthManager {

    public interface NetworkResponseListener {
        void onSuccess(Object response);

        void onError(String errorMessage, String source);
    }

    private static final AuthManager instance = new AuthManager();

    /** The token the last login issued; the OTP check of that login runs on it. */
    public String issuedToken;

    public static AuthManager getInstance() {
        return instance;
    }

    public void login(String username, String password, NetworkResponseListener listener) {
        // Password login errors carry an empty source; SSO errors carry the provider source.
        ApiCalls.routes().login(ApiCalls.body("username", username, "password", password), loginResult(listener, ""));
    }

    public void ssoLogin(String email, String source, String idToken, NetworkResponseListener listener) {
        ApiCalls.routes().ssoLogin(ApiCalls.body("email", email, "source", source, "idToken", idToken), loginResult(listener, source));
    }

    public void checkTrustedDevice(String token, String deviceToken, NetworkResponseListener listener) {
        HashMap<String, String> auth = new HashMap<>();
        // Authenticates with the token passed in, not with issuedToken.
        auth.put("Authorization", "Bearer " + token);
        // Its errors also come with an empty source.
        ApiCalls.routes(auth).trustedDevice(ApiCalls.body("deviceToken", deviceToken),
                ApiCalls.relay(listener::onSuccess, e -> listener.onError(ApiCalls.errorMessage(e), "")));
    }

    private retrofit.Callback<Object> loginResult(final NetworkResponseListener listener, final String source) {
        return ApiCalls.relay((Object o) -> {
            HashMap<String, Object> data = ApiCalls.toHashMap(o);
            // Every successful login overwrites this; a response without access_token sets it to
            // null.
            issuedToken = (String) data.get("access_token");
            // Told only after issuedToken is set, so onSuccess can already read it.
            listener.onSuccess(data);
        }, e -> listener.onError(ApiCalls.errorMessage(e), source));
    }
}
