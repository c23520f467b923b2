/*
 * Supplies the form's field values and shows whichever outcome the presenter picks: a field error,
 * a conflict, an expired trial, a refusal, or one of two confirmations.
 */
package unnamed;

/**
 * The registration form (RegistrationDialogFragment).
 */
public interface RegistrationView {
    String getEmail();

    String getFirstName();

    String getLastName();

    String getPassword();

    String getConfirmPassword();

    void showFieldError(String type, String field);

    void startRegistration();

    void showUserConflict();

    void showTrialExpired();

    void showRegistrationRefused();

    void showConfirmationPending(String email);

    void showTrialConfirmation(String email);
}
