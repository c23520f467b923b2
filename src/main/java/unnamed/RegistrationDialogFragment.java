/*
 * Shows a full-screen registration dialog and acts as the view side of a presenter pair. The
 * fragment implements RegistrationView, so RegistrationPresenterImpl reads field text through the
 * getters and sends back field errors, a progress spinner, or one of the result panels.
 * onCreateView inflates the layout, then setupViews builds the presenter and the RegistrationViews
 * holder and picks the first panel from the "VIEW-TYPE" argument. onStart stores the Dialog that
 * onClick later dismisses, so clicks depend on onStart having run. Once the form panel is hidden,
 * the same button closes the dialog instead of registering.
 */
package unnamed;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenia.edcontrols.EDPrivacyPolicyActivity;
import com.dradenia.edcontrols.R;
import com.dradenia.login.EDLoginActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

public class RegistrationDialogFragment extends DialogFragment implements View.OnClickListener, RegistrationView {
    public static String DIALOG_TAG = "FullScreenDialog";
    /**
     * Holds every widget that was looked up; it stays null until setupViews runs, so no getter or
     * show method may be called before then.
     */
    public RegistrationViews views;
    /**
     * Replaced on each startRegistration. It may be null when the spinner could not be shown, and
     * every dismiss site checks for that.
     */
    public ProgressDialog progressDialog;
    public RegistrationPresenter presenter;
    /**
     * Set in onStart from getDialog and used by onClick to dismiss.
     */
    public Dialog dialog;

    /**
     * An inner class, not static, so it can call getActivity and pass the enclosing fragment as
     * the click listener.
     */
    public class RegistrationViews {
        public TextInputLayout emailLayout, firstNameLayout, lastNameLayout, passwordLayout, confirmPasswordLayout;
        public EditText emailEdit, firstNameEdit, lastNameEdit, passwordEdit, confirmPasswordEdit;
        public TextView privacyTextView, trialUserEmailView, confirmationMailMsgView, confirmationPendingMsgView, confirmationPendingEmailView,warningPasswordHeading,warningPasswordText;
        public ImageView dismissImage;
        public LinearLayout formContainer, trialUserContainer, trialExpiredContainer, confirmationPendingContainer;
        public Button registerButton;


        /**
         * All lookups must come before applyTypefaces, setClickListeners and setWarningVisible,
         * because those calls use the fields; an id missing from the layout leaves a null field
         * and makes them throw.
         */
        public RegistrationViews(View view) {

            LinearLayout innerContainer = view.findViewById(R.id.activity_registration_inner_container_view);
            emailLayout = view.findViewById(R.id.activity_registration_email_textInputLayout);
            emailEdit = view.findViewById(R.id.activity_registration_email_editText);
            firstNameLayout = view.findViewById(R.id.activity_registration_firstName_textInputLayout);
            firstNameEdit = view.findViewById(R.id.activity_registration_firstName_editText);
            lastNameLayout = view.findViewById(R.id.activity_registration_lastName_textInputLayout);
            lastNameEdit = view.findViewById(R.id.activity_registration_lastName_editText);
            passwordLayout = view.findViewById(R.id.activity_registration_password_textInputLayout);
            passwordEdit = view.findViewById(R.id.activity_registration_password_editText);
            confirmPasswordLayout = view.findViewById(R.id.activity_registration_confirmPassword_textInputLayout);
            confirmPasswordEdit = view.findViewById(R.id.activity_registration_confirmPassword_editText);
            privacyTextView = view.findViewById(R.id.activity_registration_privacyStatement_textView);
            registerButton = view.findViewById(R.id.activity_registration_registerOrLogin_Button);
            dismissImage = view.findViewById(R.id.activity_registration_dismiss_imageView);
            formContainer = view.findViewById(R.id.activity_registration_form_container);
            trialUserContainer = view.findViewById(R.id.activity_registration_trailUser_container);
            confirmationMailMsgView = view.findViewById(R.id.activity_registration_trailUser_confirmationMailMsg_textView);
            trialUserEmailView = view.findViewById(R.id.activity_registration_trailUser_email_textView);
            trialExpiredContainer = view.findViewById(R.id.activity_registration_trialExpiredUser_container);
            confirmationPendingContainer = view.findViewById(R.id.activity_registration_userConfirmationPending_container);
            confirmationPendingMsgView = view.findViewById(R.id.activity_registration_confirmationPendingMsg_textView);
            confirmationPendingEmailView = view.findViewById(R.id.activity_registration_confirmationPendingEmail_textView);
            ProgressBar mProgressBar=view.findViewById(R.id.progressBar);
            TextView mPasswordStrengthView=view.findViewById(R.id.activity_registration_PasswordStrength_textView);
            warningPasswordHeading=view.findViewById(R.id.activity_registration_warningPasswordHeading_textView);
            warningPasswordText=view.findViewById(R.id.activity_registration_warningPassword_textView);
            applyTypefaces(view);
            setClickListeners();
            setWarningVisible(false);
        }
        /**
         * GONE rather than INVISIBLE, so the hidden hint takes no space. Only the text is toggled;
         * the heading keeps its visibility.
         */
        public void setWarningVisible(boolean isVisible) {
            warningPasswordText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        public void applyTypefaces(View view) {

            // Each holder build loads two typefaces from assets: boldFont from Roboto-Medium, used
            // only for the trial title, and mediumFont from Roboto-Regular, used for every other
            // view listed.
            Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf");
            Typeface mediumFont = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
            emailLayout.setTypeface(mediumFont);
            emailEdit.setTypeface(mediumFont);
            firstNameLayout.setTypeface(mediumFont);
            firstNameEdit.setTypeface(mediumFont);
            lastNameLayout.setTypeface(mediumFont);
            lastNameEdit.setTypeface(mediumFont);
            passwordLayout.setTypeface(mediumFont);
            passwordEdit.setTypeface(mediumFont);
            warningPasswordHeading.setTypeface(mediumFont);
            confirmPasswordLayout.setTypeface(mediumFont);
            confirmPasswordEdit.setTypeface(mediumFont);
            privacyTextView.setTypeface(mediumFont);
            // These views are looked up here only to set a font; they are not kept as fields.
            TextView title_trialUser = view.findViewById(R.id.activity_registration_trailUser_title_textView);
            title_trialUser.setTypeface(boldFont);
            TextView trailMsg = view.findViewById(R.id.activity_registration_trailUser_trialMsg_textView);
            trailMsg.setTypeface(mediumFont);
            TextView confirmationMailMsg = view.findViewById(R.id.activity_registration_trailUser_confirmationMailMsg_textView);
            confirmationMailMsg.setTypeface(mediumFont);
            TextView emailMsg = view.findViewById(R.id.activity_registration_trailUser_email_textView);
            emailMsg.setTypeface(mediumFont);
            TextView instrNoteMsg = view.findViewById(R.id.activity_registration_trailUser_confirmationInstructionMsg_textView);
            instrNoteMsg.setTypeface(mediumFont);
            TextView teamSignatureMsg = view.findViewById(R.id.activity_registration_trailUser_teamEdControls_textView);
            teamSignatureMsg.setTypeface(mediumFont);
            TextView confirmationPendingMsg = view.findViewById(R.id.activity_registration_confirmationPendingMsg_textView);
            confirmationPendingMsg.setTypeface(mediumFont);
            TextView confirmationPendingEmail = view.findViewById(R.id.activity_registration_confirmationPendingEmail_textView);
            confirmationPendingEmail.setTypeface(mediumFont);
            TextView confirmationPendingInstructionMsg = view.findViewById(R.id.activity_registration_confirmationPendingInstructionMsg_textView);
            confirmationPendingInstructionMsg.setTypeface(mediumFont);
            TextView trialExpiredMsg1 = view.findViewById(R.id.activity_registration_trialExpiredMsg1_textView);
            trialExpiredMsg1.setTypeface(mediumFont);
            TextView trialExpiredMsg2 = view.findViewById(R.id.activity_registration_trialExpiredMsg2_textView);
            trialExpiredMsg2.setTypeface(mediumFont);
            TextView contactMail = view.findViewById(R.id.activity_registration_EdControlsContactEmail_textView);
            contactMail.setTypeface(mediumFont);
            TextView contactNumber = view.findViewById(R.id.activity_registration_EdControlsContactNumber_textView);
            contactNumber.setTypeface(mediumFont);
        }

        public void setClickListeners() {

            // All three views share the fragment's single onClick, which tells them apart by view
            // id.
            dismissImage.setOnClickListener(RegistrationDialogFragment.this);
            registerButton.setOnClickListener(RegistrationDialogFragment.this);
            privacyTextView.setOnClickListener(RegistrationDialogFragment.this);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built, so that it applies to that dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog; no sizing is done then.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // MATCH_PARENT on both axes makes the dialog window fill the screen.
            dialog.getWindow().setLayout(width, height);
            // setStatusBarColor exists only from API 21, and it takes effect only with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so the flag is added first.
            if (Build.VERSION.SDK_INT >= 21) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.activity_registration, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView. The window's enter and exit animations are taken from the same
        // style resource set in onCreate.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.FullScreenDialogStyle;
    }

    public void setupViews(View view) {

        // A new presenter is made each time the view is inflated, bound to this fragment as its
        // RegistrationView.
        presenter = new RegistrationPresenterImpl(this);

        views = new RegistrationViews(view);

        // The arguments must exist and hold the VIEW-TYPE key; otherwise getArguments or getString
        // yields null and the call throws. A value other than the two handled here leaves the
        // panels as the layout declares them.
        if (getArguments().getString("VIEW-TYPE").equals("Registration")) {
            views.formContainer.setVisibility(View.VISIBLE);
        } else if (getArguments().getString("VIEW-TYPE").equals("TrialExpire")) {
            showTrialExpired();
        }
        // Both steps read views, so they must follow the holder creation above.
        applyStatusBarTopMargin();
        attachPasswordFocusListener();
    }

    // Shows the password hint while editing and validates the length when focus leaves.
    public final void attachPasswordFocusListener(){

        // For example, leaving the field with 7 characters sets the length error, while 12 leaves
        // no error, since gaining focus already cleared it.
        views.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    views.warningPasswordText.setVisibility(View.VISIBLE);
                    views.passwordLayout.setErrorEnabled(false);
                } else {
                    views.warningPasswordText.setVisibility(View.GONE);
                    if(!isPasswordValid(views.passwordEdit.getText().toString())){
                        views.passwordLayout.setErrorEnabled(true);
                        views.passwordLayout.setError(getString(R.string.m_wrn_passwd_length));
                    }
                }
            }

        });
    }


    public final void applyStatusBarTopMargin() {
        // The cast requires the dismiss icon's parent to be a RelativeLayout; any other parent
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) views.dismissImage.getLayoutParams();
        int height = AppUtils.getInstance().getStatusBarHeight(getActivity());
        // Only the top margin takes a value, the status bar height, so the icon sits below the bar
        // colored in onStart; the other three margins become 0.
        params.setMargins(0, height, 0, 0);
    }

    @Override
    public String getEmail() {
        // Lowercases with the root locale and writes the result back, so calling this getter
        // also changes the visible text.
        views.emailEdit.setText(views.emailEdit.getText().toString().toLowerCase(Locale.ROOT));
        return views.emailEdit.getText().toString();
    }

    @Override
    public String getFirstName() {
        return views.firstNameEdit.getText().toString();
    }

    @Override
    public String getLastName() {
        return views.lastNameEdit.getText().toString();
    }

    @Override
    public String getPassword() {
        return views.passwordEdit.getText().toString();
    }

    /**
     * The limit is 12 characters inclusive: a length of 11 gives false and 12 gives true. A null
     * password throws on length().
     */
    public final Boolean isPasswordValid(String password){
        // Only the length is logged, never the text.
        ErrorLogger.getInstance().log("Password length = "+password.length());
        if(password.length() < 12){
            return false;
        }
        return true;
    }

    @Override
    public String getConfirmPassword() {

        return views.confirmPasswordEdit.getText().toString();
    }

    @Override
    public void showFieldError(String type, String field) {

        // field picks the layout and type picks only the message: EMPTY_FIELD gives the
        // empty-field text and any other type gives the format text, while first and last name
        // each have one fixed message. Each case turns on one error and turns off the other four,
        // so at most one field shows an error; an unknown field string changes nothing.
        switch (field) {
            case "EMAIL":
                views.emailLayout.setErrorEnabled(true);
                views.emailLayout.setError(type.equals("EMPTY_FIELD") ? getString(R.string.m_wrn_usr_name) : getString(R.string.m_err_vald_emal));
                views.firstNameLayout.setErrorEnabled(false);
                views.lastNameLayout.setErrorEnabled(false);
                views.passwordLayout.setErrorEnabled(false);
                views.confirmPasswordLayout.setErrorEnabled(false);
                break;
            case "FIRST NAME":
                views.firstNameLayout.setErrorEnabled(true);
                views.firstNameLayout.setError(getString(R.string.m_wrn_first_name));
                views.emailLayout.setErrorEnabled(false);
                views.lastNameLayout.setErrorEnabled(false);
                views.passwordLayout.setErrorEnabled(false);
                views.confirmPasswordLayout.setErrorEnabled(false);
                break;
            case "LAST NAME":
                views.lastNameLayout.setErrorEnabled(true);
                views.lastNameLayout.setError(getString(R.string.m_wrn_last_name));
                views.emailLayout.setErrorEnabled(false);
                views.firstNameLayout.setErrorEnabled(false);
                views.passwordLayout.setErrorEnabled(false);
                views.confirmPasswordLayout.setErrorEnabled(false);
                break;
            case "PASSWORD":
                // The hint is hidden so it never shows alongside the error.
                views.warningPasswordText.setVisibility(View.GONE);
                views.passwordLayout.setErrorEnabled(true);
                views.passwordLayout.setError(type.equals("EMPTY_FIELD") ? getString(R.string.m_wrn_passwd) : getString(R.string.m_wrn_passwd_length));
                views.emailLayout.setErrorEnabled(false);
                views.firstNameLayout.setErrorEnabled(false);
                views.lastNameLayout.setErrorEnabled(false);
                views.confirmPasswordLayout.setErrorEnabled(false);
                break;
            case "CONFIRM PASSWORD":
                views.confirmPasswordLayout.setErrorEnabled(true);
                views.confirmPasswordLayout.setError(type.equals("EMPTY_FIELD") ? getString(R.string.m_wrn_retyp_passwd) : getString(R.string.m_wrn_passwd_mismatch));
                views.emailLayout.setErrorEnabled(false);
                views.firstNameLayout.setErrorEnabled(false);
                views.lastNameLayout.setErrorEnabled(false);
                views.passwordLayout.setErrorEnabled(false);

                break;

        }

    }

    @Override
    public void startRegistration() {
        // All five field errors are cleared before submitting, so messages from an earlier attempt
        // do not linger.
        views.emailLayout.setErrorEnabled(false);
        views.firstNameLayout.setErrorEnabled(false);
        views.lastNameLayout.setErrorEnabled(false);
        views.passwordLayout.setErrorEnabled(false);
        views.confirmPasswordLayout.setErrorEnabled(false);
        // createProgressDialog already shows the dialog and returns null if showing fails, so the
        // null check skips the show call.
        progressDialog = createProgressDialog();
        if (progressDialog != null) {
            progressDialog.show();
        }
        // register runs whether or not a spinner appeared.
        presenter.register();

    }

    @Override
    public void showUserConflict() {
        // The guard allows for a spinner that is null or already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Both error paths build the same one-button alert with the same title; only the message
        // differs.
        AlertDialogHelper.get().showDialog(getActivity(),
                true, null, getString(R.string.m_lbl_pjt_titl),
                getString(R.string.m_inf_user_conflict),
                getString(R.string.m_btn_ok),
                null, null, null);
    }

    @Override
    public void showRegistrationRefused() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialogHelper.get().showDialog(getActivity(),
                true, null, getString(R.string.m_lbl_pjt_titl),
                getString(R.string.m_err_ftl_err),
                getString(R.string.m_btn_ok),
                null, null, null);
    }

    @Override
    public void showTrialExpired() {
        // The register button is hidden here, while the two confirmation panels relabel it
        // instead.
        views.formContainer.setVisibility(View.GONE);
        views.trialExpiredContainer.setVisibility(View.VISIBLE);
        views.registerButton.setVisibility(View.GONE);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showConfirmationPending(String email) {
        views.formContainer.setVisibility(View.GONE);
        views.confirmationPendingContainer.setVisibility(View.VISIBLE);
        views.confirmationPendingMsgView.setText(getString(R.string.reg_scr_msg_cnf_email) + ":");
        views.confirmationPendingEmailView.setText(email);
        // The new label works with onClick: with the form now GONE, the next press closes the
        // dialog instead of registering.
        views.registerButton.setText(getString(R.string.m_txt_to_login));
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void showTrialConfirmation(String email) {
        views.formContainer.setVisibility(View.GONE);
        views.trialUserContainer.setVisibility(View.VISIBLE);
        views.confirmationMailMsgView.setText(getString(R.string.reg_scr_msg_cnf_email) + ":");
        views.trialUserEmailView.setText(email);
        views.registerButton.setText(getString(R.string.m_txt_to_login));
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_registration_dismiss_imageView:
                // Uses the dialog field set in onStart. The host activity must be an
                // EDLoginActivity, or the cast throws.
                dialog.dismiss();
                ((EDLoginActivity) (getActivity())).clearRegistrationInProgress();

                break;
            case R.id.activity_registration_registerOrLogin_Button:
                // The form's visibility alone decides what the button does.
                if (views.formContainer.getVisibility() == View.VISIBLE) {
                    presenter.onRegisterClicked();
                } else {
                    dialog.dismiss();
                    ((EDLoginActivity) (getActivity())).clearRegistrationInProgress();
                }
                break;
            case R.id.activity_registration_privacyStatement_textView:
                openPrivacyPolicy();
                break;

        }
    }

    /**
     * Returns a shown, non-cancelable spinner on a transparent background, or null if show throws.
     */
    public ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());

        try {
            // show runs first because ProgressDialog builds its default layout when first shown;
            // the setContentView afterwards replaces that layout.
            progressDialog.show();
        } catch (Exception e) {
            return null;
        }
        progressDialog.setCancelable(false);

        // A color of 0 is fully transparent, so only the inflated layout is visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        progressDialog.setContentView(R.layout.progressbar_without_text_layout);

        return progressDialog;
    }

    public final void openPrivacyPolicy() {
        // The default locale's language code picks the page, so a French device asks for fr.html
        // under the chosen server base.
        String privacyUrl = ServerUrls.pick("https://comm.example") + "/privacy/app/v001/" + Locale.getDefault().getLanguage() + ".html";
        Intent intent = new Intent(getActivity(), EDPrivacyPolicyActivity.class);
        intent.putExtra("privacyPolicyLink", privacyUrl);
        intent.putExtra("Restrict_Privacy_Stmt_To_Accept", true);
        getActivity().startActivity(intent);
        // Must follow startActivity, because it applies to the transition just started.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
