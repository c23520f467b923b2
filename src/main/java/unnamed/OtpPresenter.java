/*
 * The one-time code contract: send a code first, then check the typed code against its token.
 */
package unnamed;

public interface OtpPresenter {
    void requestOtp();

    void verifyOtp(String otpToken, String code, String source);
}
