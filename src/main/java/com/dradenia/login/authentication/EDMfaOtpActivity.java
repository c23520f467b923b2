package com.dradenia.login.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dradenia.edcontrols.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Locale;

import unnamed.OtpPresenter;
import unnamed.OtpView;
import unnamed.OtpPresenterImpl;
import unnamed.AppUtils;
import unnamed.AlertDialogHelper;
import unnamed.SessionManager;

/**
 * Screen that requests a one-time code by SMS and verifies it; on success it records MFA as
 * verified and opens the project list. The views and presenter exist only after initOtpRequest,
 * which onCreate calls last.
 */
public class EDMfaOtpActivity extends AppCompatActivity implements View.OnClickListener, OtpView {

    public EditText otpEditText;
    public OtpPresenter otpPresenter;

    public OtpViews views;
    public String otpToken;
    /**
     * True while the 60-second resend timer runs; the resend/send view then verifies the typed
     * code instead of requesting a new one.
     */
    public boolean isTimerRunning;
    public GoogleSignInOptions signInOptions;
    public OtpCountDownTimer countDownTimer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Google sign-in options are stored as JSON; they are parsed back so the same client can
        // be signed out when the user leaves this screen.
        if (SessionManager.getInstance().getGoogleSsoOptions() != null) {
            //Sign out of Google if Google sign-in options are stored
            String options = SessionManager.getInstance().getGoogleSsoOptions();
            Gson gson = new Gson();
            signInOptions = gson.fromJson(SessionManager.getInstance().getGoogleSsoOptions(),
                    GoogleSignInOptions.class);
            if (signInOptions!=null) {
                GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
                googleSignInClient.signOut();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mfa_otp_layout_sendOrResendOtp_textView) {
            handleOtpAction();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so the activity starts in it rather than
        // rotating after creation.
        applyOrientation();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfa_otp_layout);
        otpEditText = findViewById(R.id.mfa_otp_layout_otp_editText);
        configureStatusBar();
        setupOtpField();
        // Must run after setContentView, because OtpViews looks up its views in the inflated
        // layout.
        initOtpRequest();
    }

    @Override
    public void onOtpSent(String maskedPhoneNumber, String otpToken) {
        AlertDialogHelper.get().dismissProgress();
        views.messageView.setVisibility(View.VISIBLE);
        views.countDownView.setVisibility(View.VISIBLE);
        views.otpWrapper.setVisibility(View.VISIBLE);
        views.errorMsgView.setVisibility(View.GONE);
        // Restarting the timer sets isTimerRunning, so the next tap on the resend view verifies
        // rather than resends.
        startResendTimer();
        views.messageView.setText(getResources().getString (R.string.mfa_ent_otp) +" " + maskedPhoneNumber);
        // The token from this request is sent with the code in verifyOtp; a resend replaces it.
        this.otpToken = otpToken;
    }

    @Override
    public void onVerified(String userToken) {
        AlertDialogHelper.get().dismissProgress();
        views.resendView.setEnabled(false);
        views.otpWrapper.getEditText().getText().clear();
        views.otpWrapper.clearFocus();
        AppUtils.getInstance().hideKeyboard(this);
        // An empty userToken means the pending token is promoted to the access token and the email
        // and password from the launching intent are used. Otherwise the current user's email is
        // migrated with an empty password.
        if (userToken.equals("")) {
            SessionManager.getInstance().setAccessToken(SessionManager.getInstance().getPendingToken());
            SessionManager.initialize(this).setEmail(getIntent().getStringExtra("Email"));
            SessionManager.getInstance().migrateUserPreferences(getIntent().getStringExtra("Email"), getIntent().getStringExtra("Password"));
        }
        else {
            //A user token was returned: migrate the preferences without a password
            SessionManager.getInstance().migrateUserPreferences(SessionManager.getInstance().getCurrentUser().getUsername(), "");
        }
        SessionManager.getInstance().markMfaVerified();
        //Hide the keyboard
        AppUtils.getInstance().hideKeyboard(this);
        // finish runs before the project list starts, so back from the list does not return to
        // this screen.
        finish();
        openProjectList();
    }

    @Override
    public void onVerifyFailed() {
        AlertDialogHelper.get().dismissProgress();
        views.resendView.setEnabled(true);
        views.errorMsgView.setVisibility(View.VISIBLE);
        views.errorMsgView.setText( getResources().getString(R.string.mfa_err_otp_invalid));
        AppUtils.getInstance().hideKeyboard(this);
        views.messageView.setVisibility(View.GONE);
        views.countDownView.setVisibility(View.GONE);
        views.otpWrapper.setVisibility(View.GONE);
        // Clearing the flag makes the next tap on the resend view request a new code.
        isTimerRunning = false;
        views.messageView.setText(getResources().getString(R.string.mfa_recv_code));
        views.resendView.setVisibility(View.VISIBLE);
        views.resendView.setText( getResources().getString(R.string.mfa_re_snd_otp));
        cancelResendTimer();
    }


    @Override
    public void onRequestFailed() {
        AlertDialogHelper.get().dismissProgress();
        views.errorMsgView.setVisibility(View.VISIBLE);
        views.errorMsgView.setText( getResources().getString(R.string.m_err_ftl_err));
        views.messageView.setVisibility(View.GONE);
        views.countDownView.setVisibility(View.GONE);
        views.otpWrapper.setVisibility(View.GONE);
        isTimerRunning = false;
        views.resendView.setVisibility(View.VISIBLE);
        views.resendView.setText( getResources().getString(R.string.mfa_re_snd_otp));
        otpEditText.requestFocus();
    }

    /**
     * Builds the view holder and presenter, shows the "receive code" state, and asks for the first
     * code. The countdown stays hidden until onOtpSent.
     */
    public final void initOtpRequest() {
        views = new OtpViews();
        otpPresenter = new OtpPresenterImpl(this);
        views.messageView.setVisibility(View.VISIBLE);
        views.otpWrapper.setVisibility(View.VISIBLE);
        views.countDownView.setVisibility(View.GONE);
        views.errorMsgView.setVisibility(View.GONE);
        views.messageView.setText(getResources().getString(R.string.mfa_recv_code));
        otpPresenter.requestOtp();
    }

    public final void handleOtpAction() {
        if (isTimerRunning) {
            verifyOtp();
        } else {
            resendOtp();
        }
    }

    public final void resendOtp() {
        views.otpWrapper.setErrorEnabled(false);
        otpEditText.requestFocus();
        AppUtils.getInstance().showKeyboard(this, otpEditText);
        views.resendView.setVisibility(View.INVISIBLE);
        // The timer starts before the request completes, so a tap during the wait verifies rather
        // than sending a second request.
        startResendTimer();
        views.otpWrapper.getEditText().getText().clear();
        otpPresenter.requestOtp();
    }

    public final void verifyOtp() {
        // Codes must be exactly 6 characters. An empty field and a wrong length each show their
        // own error, and no request is made.
        if (otpEditText.getText().toString().isEmpty()) {
            views.otpWrapper.setErrorEnabled(true);
            views.otpWrapper.setError(getResources().getString(R.string.mfa_ent_code));
            return;
        }
        if (otpEditText.getText().toString().length() != 6) {
            views.otpWrapper.setErrorEnabled(true);
            views.otpWrapper.setError(getResources().getString(R.string.mfa_opt_valid_chars));
            return;
        }
        AppUtils.getInstance().hideKeyboard(this);
        AlertDialogHelper.get().showProgress(this, getResources().getString(R.string.m_ldng_lding));
        // The "source" extra from the launching intent is passed through unchanged and may be
        // null.
        otpPresenter.verifyOtp(otpToken, otpEditText.getText().toString(), getIntent().getStringExtra("source"));
    }

    public final void openProjectList() {
        startActivity(new Intent().setClassName(EDMfaOtpActivity.this, "com.dradenia.project.ProjectListActivity"));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    public final void applyOrientation() {
        if (!AppUtils.getInstance().isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public final void configureStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    public final void setupOtpField() {
        otpEditText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(otpEditText, InputMethodManager.SHOW_IMPLICIT);
        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six typed characters submit the code automatically through handleOtpAction. If
                // the timer has stopped, they trigger a resend instead.
                String editTextLength = ("" + otpEditText.getText().toString().length());
                if (otpEditText.getText().toString().length() == 6) {
                    handleOtpAction();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public final void startResendTimer() {
        isTimerRunning = true;
        // Any running timer is cancelled first so two timers never tick onto the same view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // 60 000 ms total with 1 000 ms ticks, giving "01:00" down to about "00:00".
        countDownTimer = new OtpCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();

    }

    public final void cancelResendTimer(){
        if (countDownTimer !=null)
            countDownTimer.cancel();
    }

    public class OtpCountDownTimer extends CountDownTimer {

        public OtpCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 59 400 ms left gives 59 seconds, shown as "00:59".
            int secondsRemaining = (int) (millisUntilFinished / 1000);
            int minutes = (secondsRemaining / 60);
            int seconds = (secondsRemaining % 60);
            views.countDownView.setText(getResources().getString(R.string.mfa_valid_for) + " " + String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
        }

        @Override
        public void onFinish() {
            // Expiry hides the input and clears isTimerRunning, so the next tap requests a new
            // code.
            showCodeExpired();
        }
    }

    public final void showCodeExpired() {
        views.errorMsgView.setVisibility(View.VISIBLE);
        views.messageView.setVisibility(View.GONE);
        views.countDownView.setVisibility(View.GONE);
        views.otpWrapper.setVisibility(View.GONE);
        isTimerRunning = false;
        views.messageView.setText(getResources().getString(R.string.mfa_recv_code));
        views.errorMsgView.setText(getResources().getString(R.string.mfa_code_expired));
        views.resendView.setVisibility(View.VISIBLE);
        otpEditText.requestFocus();
        AppUtils.getInstance().hideKeyboard(this);
        views.resendView.setText( getResources().getString(R.string.mfa_re_snd_otp));
    }

    /**
     * Holder for the screen's views. It must be created after setContentView and registers the
     * activity as the resend view's click listener.
     */
    public class OtpViews {

        public TextView errorMsgView;
        public TextView messageView;
        public TextInputLayout otpWrapper;
        public TextView countDownView;
        public TextView resendView;


        public OtpViews() {
            errorMsgView = findViewById(R.id.mfa_otp_layout_errorMsg_textView);
            messageView = findViewById(R.id.mfa_otp_layout_message_textView);
            otpWrapper = findViewById(R.id.mfa_otp_layout_otp_wrapper);
            countDownView = findViewById(R.id.mfa_otp_layout_otpCountDown_textView);
            resendView = findViewById(R.id.mfa_otp_layout_sendOrResendOtp_textView);
            resendView.setOnClickListener(EDMfaOtpActivity.this);
            applyTypeface();
        }

        public final void applyTypeface() {
            messageView.setTypeface(AppUtils.getInstance().loadTypeface(EDMfaOtpActivity.this, "Roboto-Regular.ttf"));
            countDownView.setTypeface(AppUtils.getInstance().loadTypeface(EDMfaOtpActivity.this, "Roboto-Regular.ttf"));
            errorMsgView.setTypeface(AppUtils.getInstance().loadTypeface(EDMfaOtpActivity.this, "Roboto-Regular.ttf"));
            resendView.setTypeface(AppUtils.getInstance().loadTypeface(EDMfaOtpActivity.this, "Roboto-Regular.ttf"));
            otpEditText.setTypeface(AppUtils.getInstance().loadTypeface(EDMfaOtpActivity.this, "Roboto-Regular.ttf"));
        }
    }
}
