package unnamed;

import com.dradenia.model.networkapi.EmailApiResponse;
import com.dradenia.model.networkapi.OtpApiResponse;

import java.util.HashMap;

/**
 * Asks the server to text a one-time code to the phone of the user the last login issued a token
 * for, and checks the code typed. The code's token is the last part of the verify address.
 */
public class OtpPresenterImpl implements OtpPresenter {

    public final OtpView view;

    public OtpPresenterImpl(OtpView view) {
        this.view = view;
    }

    @Override
    public void requestOtp() {
        // The token is what follows the last '/': ".../verify/abc" gives "abc"; with no '/', the
        // whole URL.
        routes().requestOtp(ApiCalls.body(), ApiCalls.relay((OtpApiResponse r) -> view.onOtpSent(r.getPhoneNumber(),
                r.getVerifyUrl().substring(r.getVerifyUrl().lastIndexOf('/') + 1)), e -> view.onRequestFailed()));
    }

    /**
     * The screen is told "" (the verify answer returns no user token), so it takes the pending
     * token the login left, a password or an SSO (source) login alike.
     */
    @Override
    public void verifyOtp(String otpToken, String code, final String source) {
        routes().verifyOtp(otpToken, ApiCalls.body("code", code, "source", source), ApiCalls.relay((EmailApiResponse r) -> {
            // Only "ACCEPTED" passes; any other code or a failed call ends in onVerifyFailed.
            if ("ACCEPTED".equals(r.getCode())) view.onVerified("");
            else view.onVerifyFailed();
        }, e -> view.onVerifyFailed()));
    }

    private ServerRoutes routes() {
        HashMap<String, String> auth = new HashMap<>();
        // Built per call so the header carries the token issued by the latest login.
        auth.put("Authorization", "Bearer " + AuthManager.getInstance().issuedToken);
        return ApiCalls.routes(auth);
    }
}
