package unnamed;

import android.util.Patterns;

import com.dradenia.model.networkapi.EmailApiResponse;

/**
 * Checks the registration form field by field (the first failing field shows its error) and sends
 * it. The server answers "PENDING_VERIFICATION" (confirm by e-mail) or "TRIAL"; 409 means the
 * e-mail is taken, "DEMO_EXPIRED" shows the no-trial notice, any other refusal an error message.
 */
public class RegistrationPresenterImpl implements RegistrationPresenter {

    public final RegistrationView view;

    public RegistrationPresenterImpl(RegistrationView view) {
        this.view = view;
    }

    @Override
    public void onRegisterClicked() {
        // The e-mail is checked as typed, untrimmed; the name fields are trimmed before checking.
        String email = view.getEmail(), password = view.getPassword(), confirm = view.getConfirmPassword();
        // Order matters: only the first failing field shows an error, top to bottom as on the
        // form.
        if (email.isEmpty()) view.showFieldError("EMPTY_FIELD", "EMAIL");
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) view.showFieldError("INVALID_FORMAT", "EMAIL");
        else if (view.getFirstName().trim().isEmpty()) view.showFieldError("EMPTY_FIELD", "FIRST NAME");
        else if (view.getLastName().trim().isEmpty()) view.showFieldError("EMPTY_FIELD", "LAST NAME");
        else if (password.isEmpty()) view.showFieldError("EMPTY_FIELD", "PASSWORD");
        else if (password.length() < 12) view.showFieldError("INVALID_LENGTH", "PASSWORD");
        else if (confirm.isEmpty()) view.showFieldError("EMPTY_FIELD", "CONFIRM PASSWORD");
        else if (!confirm.equals(password)) view.showFieldError("MISMATCH", "CONFIRM PASSWORD");
        else view.startRegistration();
    }

    @Override
    public void register() {
        // Taken once so the confirmation names the address that was sent.
        final String email = view.getEmail();
        ApiCalls.routes().register(ApiCalls.body("email", email, "firstName", view.getFirstName(), "lastName", view.getLastName(),
                "password", view.getPassword()), ApiCalls.relay((EmailApiResponse r) -> {
            // Any success code other than "TRIAL" is treated as pending e-mail confirmation.
            if ("TRIAL".equals(r.getCode())) view.showTrialConfirmation(email);
            else view.showConfirmationPending(email);
        }, e -> {
            // No response means the call never reached the server; the status is checked before
            // the error message.
            if (e.getResponse() != null && e.getResponse().getStatus() == 409) view.showUserConflict();
            else if ("DEMO_EXPIRED".equals(ApiCalls.errorMessage(e))) view.showTrialExpired();
            else view.showRegistrationRefused();
        }));
    }
}
