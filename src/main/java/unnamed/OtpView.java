package unnamed;

/**
 * The screen of the one-time code check (EDMfaOtpActivity).
 */
public interface OtpView {
    /**
     * otpToken is what verifyOtp must be given back.
     */
    void onOtpSent(String maskedPhoneNumber, String otpToken);

    void onVerified(String userToken);

    void onVerifyFailed();

    void onRequestFailed();
}
