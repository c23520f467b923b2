/*
 * Drives EDLoginActivity, and the screens it starts, against a StandInServer that start() opens
 * once for the class and stop() closes. freshSession resets static session, dialog-helper and Play
 * services state before each test, because those objects outlive each test's application. Most
 * tests fill the form through login() and then call settle() to run the main looper until an
 * outcome appears: a started activity, an AlertDialog, a fragment found by its tag or a changed
 * view. Captured intents are passed to Robolectric.buildActivity to carry the flow into the next
 * screen, such as the code entry or the privacy page.
 */
package com.dradenia.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dradenia.edcontrols.R;
import com.dradenia.project.ProjectListActivity;
import com.google.android.material.textfield.TextInputLayout;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * One server serves every test in the class. Its otpCode method reads back an issued code, so
     * tests can type the code the server expects.
     */
    static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = unnamed.SyncedProject.serve();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Robolectric gives each test a new application while statics persist. The session is
     * therefore initialized again with the current application, and headers and a device token
     * left by earlier tests are cleared.
     */
    @org.junit.Before
    public void freshSession() {
        unnamed.SessionManager.appContext = null;
        unnamed.SessionManager.initialize(org.robolectric.RuntimeEnvironment.getApplication());
        unnamed.SessionManager.getInstance().setCustomHeaders(null);
        unnamed.SessionManager.getInstance().deviceToken = null;
        // the progress dialog helper is a singleton: drop a dialog left by an earlier test's window
        org.robolectric.util.ReflectionHelpers.setField(unnamed.AlertDialogHelper.get(), "progressDialog", null);
        // Play services keep the package manager of the first test's application; give them this one's
        org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getStaticField(com.google.android.gms.common.wrappers.Wrappers.class, "zza"), "zzb", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.google.android.gms.common.internal.zzah.class, "zzb", false);
    }

    /**
     * Each round runs the main looper and then sleeps 5 ms, for at most 2000 rounds: about ten
     * seconds plus the looper work. The sleep gives background threads time to post results. The
     * condition is checked before each round, so a condition that is already true costs nothing.
     * Running out of rounds returns silently and leaves the failure to the caller's assertion.
     */
    static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Builds a new login screen on each call, types both fields, clicks login and returns at once.
     * The caller settles on the outcome it expects. Checks made on the screen itself take effect
     * during the click, which is why emptyEmailRefusedByScreen asserts without settling.
     */
    static EDLoginActivity login(String email, String password) throws InterruptedException {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_activity_emailid_editText)).setText(email);
        ((EditText) a.findViewById(R.id.login_activity_password_editText)).setText(password);
        a.findViewById(R.id.login_activity_login_Button).performClick();
        return a;
    }

    @Test
    public void goodPasswordReachesProjectList() throws Exception {
        EDLoginActivity a = login("anna.visser@example.com", "Harbour-Quay-2024");
        // The one-element array lets the lambda keep the intent it finds. getNextStartedActivity
        // removes each intent it returns, so a later call would not see it again.
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(ProjectListActivity.class.getName(), next[0].getComponent().getClassName());
        // The preference file name is used exactly as spelled. getBoolean's default of true means
        // a missing key fails the check, which is why the settle waits for the key first.
        android.content.SharedPreferences p = a.getSharedPreferences("NotificationPrefrence", 0);
        settle(() -> p.contains("read"));
        assertFalse(p.getBoolean("read", true));
    }

    @Test
    public void unverifiedPhoneShowsMfaNotice() throws Exception {
        login("carla.jansen@example.com", "Concrete-Pour-31");
        // Matching the exact class, rather than using instanceof, skips the ProgressDialog shown
        // during the request, since ProgressDialog is a subclass of AlertDialog.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == android.app.AlertDialog.class);
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.m_lbl_mfa_not_verified), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        EDLoginActivity a = login("anna.visser@example.com", "nope-nope-nope");
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == android.app.AlertDialog.class);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertEquals(a.getString(R.string.m_wrn_login_fail), shadowOf(d).getMessage().toString());
    }

    @Test
    public void retryAfterWrongPasswordShowsTheProgressAgain() throws Exception {
        EDLoginActivity a = login("anna.visser@example.com", "nope-nope-nope");
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == android.app.AlertDialog.class);
        ((EditText) a.findViewById(R.id.login_activity_password_editText)).setText("Harbour-Quay-2024");
        // A retry after a failure must open a ProgressDialog again right away, and this is checked
        // before any settling. freshSession's reset of the helper's progressDialog field keeps a
        // dialog from an earlier test from being reused here.
        a.findViewById(R.id.login_activity_login_Button).performClick();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        assertTrue(progress.isShowing());
        // Nothing is asserted after this. It waits, up to settle's limit, for the second login to
        // close the dialog.
        settle(() -> !progress.isShowing());
    }

    @Test
    public void emptyEmailRefusedByScreen() throws Exception {
        EDLoginActivity a = login("", "whatever");
        assertEquals(a.getString(R.string.m_wrn_usr_name),
                ((TextInputLayout) a.findViewById(R.id.login_activity_emailId_textInputLayout)).getError().toString());
    }

    @Test
    public void mfaAcceptsIssuedCodeOnly() throws Exception {
        EDLoginActivity a = login("ben.smit@example.com", "Scaffold-Check-77");
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(com.dradenia.login.authentication.EDMfaOtpActivity.class.getName(), next[0].getComponent().getClassName());
        com.dradenia.login.authentication.EDMfaOtpActivity m = Robolectric.buildActivity(com.dradenia.login.authentication.EDMfaOtpActivity.class, next[0]).setup().get();
        // The issued code is read from the server only after otpToken is set.
        settle(() -> m.otpToken != null);
        String code = server.otpCode("ben.smit@example.com");
        // Picks a code that can never equal the issued one: an issued "000000" gives "111111", and
        // any other code gives "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        // Only text is entered and no button is pressed. The settle below expects the text alone
        // to bring up the error.
        m.otpEditText.setText(wrong);
        settle(() -> m.views.errorMsgView.getVisibility() == android.view.View.VISIBLE);
        assertEquals(m.getString(R.string.mfa_err_otp_invalid), m.views.errorMsgView.getText().toString());
        // Resending must hide the error. The code is then read from the server again, after the
        // resend, so the entry matches what the server holds at that point.
        m.views.resendView.performClick();
        settle(() -> m.views.errorMsgView.getVisibility() != android.view.View.VISIBLE);
        m.otpEditText.setText(server.otpCode("ben.smit@example.com"));
        // Waiting on either outcome ends the wait early if the screen starts another activity
        // instead of finishing, and the assertion then fails.
        settle(() -> shadowOf(m).getNextStartedActivity() != null || m.isFinishing());
        assertTrue(m.isFinishing());
    }

    /** Google sign-in of an MFA user (an account Google hands back, as its sign-in intent does): after the code, the list opens with the sign-in's token. */
    @Test
    public void googleUserWithMfaGetsASessionAfterTheCode() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        a.findViewById(R.id.bt_googleSso).performClick();
        // The account is built by reflection from a JSON string that carries an email and an id
        // token and no granted scopes. It is handed back under "googleSignInAccount" as the OK
        // result of the intent the button started.
        android.os.Parcelable account = org.robolectric.util.ReflectionHelpers.callStaticMethod(com.google.android.gms.auth.api.signin.GoogleSignInAccount.class, "zab", org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class,
                "{\"email\":\"ben.smit@example.com\",\"tokenId\":\"google-id-token\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"ben\"}"));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Intent[] next = new Intent[1];
        // Intents other than the code screen's are removed and discarded along the way, because
        // each getNextStartedActivity call consumes the intent it returns.
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent().getClassName().endsWith("EDMfaOtpActivity"));
        com.dradenia.login.authentication.EDMfaOtpActivity m = Robolectric.buildActivity(com.dradenia.login.authentication.EDMfaOtpActivity.class, next[0]).setup().get();
        settle(() -> m.otpToken != null);
        m.otpEditText.setText(server.otpCode("ben.smit@example.com"));
        settle(m::isFinishing);
        assertTrue(m.isFinishing());
        // The session's access token must equal the token AuthManager recorded as issued.
        assertEquals(unnamed.AuthManager.getInstance().issuedToken, unnamed.SessionManager.getInstance().getAccessToken());
    }

    @Test
    public void trialExpiredShowsNotice() throws Exception {
        EDLoginActivity a = login("demo.user@example.com", "Trial-Period-Over1");
        // This outcome appears inside the registration dialog fragment rather than in an
        // AlertDialog, so the wait is on the fragment found by DIALOG_TAG.
        settle(() -> a.getFragmentManager().findFragmentByTag(unnamed.RegistrationDialogFragment.DIALOG_TAG) != null);
        unnamed.RegistrationDialogFragment f = (unnamed.RegistrationDialogFragment) a.getFragmentManager().findFragmentByTag(unnamed.RegistrationDialogFragment.DIALOG_TAG);
        assertEquals(android.view.View.VISIBLE, f.views.trialExpiredContainer.getVisibility());
    }

    @Test
    public void createAccountOpensForm() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        a.findViewById(R.id.login_activity_create_account_textView).performClick();
        // Idling runs the pending fragment transaction. Without it, findFragmentByTag could return
        // null right after the click.
        shadowOf(Looper.getMainLooper()).idle();
        unnamed.RegistrationDialogFragment f = (unnamed.RegistrationDialogFragment) a.getFragmentManager().findFragmentByTag(unnamed.RegistrationDialogFragment.DIALOG_TAG);
        assertEquals(android.view.View.VISIBLE, f.views.formContainer.getVisibility());
        // Only the email is filled in, so register must stop at the first-name check and set an
        // error there.
        f.views.emailEdit.setText("x@example.com");
        f.views.registerButton.performClick();
        assertNotNull(f.views.firstNameLayout.getError());
    }

    @Test
    public void googleAndPrivacyAndReset() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        a.findViewById(R.id.bt_googleSso).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // After the request code 200 is checked, a cancelled result with no data is delivered, and
        // the same activity must still handle the clicks that follow.
        assertEquals(200, r.requestCode);
        shadowOf(a).receiveResult(r.intent, android.app.Activity.RESULT_CANCELED, null);
        a.findViewById(R.id.tv_privacyAgreement).performClick();
        // Each started activity is checked right after its click, because each call consumes the
        // intent it returns.
        assertEquals(com.dradenia.edcontrols.EDPrivacyPolicyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.login_activity_forgot_password_textView).performClick();
        assertEquals(com.dradenia.edcontrols.ResetPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.bt_appleSso).performClick();
        // bt_appleSso opens a dialog rather than an activity, so the check is on the latest
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelledAppleSignInClosesItsWindow() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        a.findViewById(R.id.bt_appleSso).performClick();
        // The WebView is the first child of the dialog's content frame. Its WebViewClient is
        // called directly with the redirect URI carrying success=false.
        android.webkit.WebView w = (android.webkit.WebView) ((android.view.ViewGroup) a.getAppledialog().findViewById(android.R.id.content)).getChildAt(0);
        android.net.Uri cancel = android.net.Uri.parse(unnamed.AppleConstants.INSTANCE.getREDIRECT_URI() + "?success=false");
        // The proxy answers getUrl with that URI. Every other method returns null.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{android.webkit.WebResourceRequest.class}, (proxy, m, args) -> m.getName().equals("getUrl") ? cancel : null));
        assertFalse(a.getAppledialog().isShowing());
    }

    @Test
    public void googleAccountWithoutTokenShowsLoginFailure() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        a.findViewById(R.id.bt_googleSso).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The account is built from an android Account alone, so no id token is supplied. The
        // failure dialog is checked at once, without settling.
        shadowOf(a).receiveResult(r.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                com.google.android.gms.auth.api.signin.GoogleSignInAccount.fromAccount(new android.accounts.Account("anna.visser@example.com", "com.google"))));
        assertEquals(a.getString(R.string.m_wrn_login_fail), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void refusedRegistrationShowsError() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        a.findViewById(R.id.login_activity_create_account_textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        unnamed.RegistrationDialogFragment f = (unnamed.RegistrationDialogFragment) a.getFragmentManager().findFragmentByTag(unnamed.RegistrationDialogFragment.DIALOG_TAG);
        f.views.emailEdit.setText("nina.nieuw@example.com");
        f.views.firstNameEdit.setText("Nina");
        f.views.lastNameEdit.setText("Nieuw");
        // Every field is filled and the two passwords match, so the form passes its own checks and
        // any refusal comes from the server.
        f.views.passwordEdit.setText("Fresh-Start-2025");
        f.views.confirmPasswordEdit.setText("Fresh-Start-2025");
        f.views.registerButton.performClick();
        settle(() -> ShadowDialog.getLatestDialog().getClass() == android.app.AlertDialog.class);
        assertEquals(a.getString(R.string.m_err_ftl_err), shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The refusal must not be shown as an expired trial.
        assertEquals(android.view.View.GONE, f.views.trialExpiredContainer.getVisibility());
    }

    @Test
    public void privacyStatementsComeFromTheServer() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        a.findViewById(R.id.tv_privacyAgreement).performClick();
        a.findViewById(R.id.login_activity_create_account_textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((unnamed.RegistrationDialogFragment) a.getFragmentManager().findFragmentByTag(unnamed.RegistrationDialogFragment.DIALOG_TAG)).views.privacyTextView.performClick();
        // Two intents were started: one from the login screen's privacy link and one from the
        // registration dialog's. Each pass takes one of them and fetches its "privacyPolicyLink",
        // which must answer HTTP 200.
        for (int i = 0; i < 2; i++) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(shadowOf(a).getNextStartedActivity().getStringExtra("privacyPolicyLink")).openConnection();
            assertEquals(200, c.getResponseCode());
        }
    }

    @Test
    public void fingerprintLogsInWithSavedPassword() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        unnamed.SessionManager.getInstance().setEmail("anna.visser@example.com");
        // The password is saved with the user's settings before the callback runs. The password
        // field is never filled, so a successful login can only use the saved value.
        unnamed.SessionManager.getInstance().getCurrentUser().saveSettings("Harbour-Quay-2024", true, false, false, true);
        ((EditText) a.findViewById(R.id.login_activity_emailid_editText)).setText("anna.visser@example.com");
        // FingerprintAuthCallback is an inner class, hence a.new. Its result object is made
        // through a reflected constructor with a null crypto object, a null fingerprint, 0 and
        // false.
        a.new FingerprintAuthCallback(a).onAuthenticationSucceeded(org.robolectric.util.ReflectionHelpers.callConstructor(android.hardware.fingerprint.FingerprintManager.AuthenticationResult.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.hardware.fingerprint.FingerprintManager.CryptoObject.class, null), org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.hardware.fingerprint.Fingerprint.class, null), org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0), org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false)));
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(ProjectListActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void licenceDialogWaitsForDemoProject() throws Exception {
        unnamed.SessionManager.getInstance().setEmail("anna.visser@example.com");
        unnamed.SessionManager.getInstance().setAccessToken(null);
        java.util.HashMap<String, String> h = new java.util.HashMap<>();
        h.put("Authorization", "Bearer none");
        unnamed.SessionManager.getInstance().setCustomHeaders(h);
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        // Idling commits the FullScreenDialogFragment shown during setup. The settle below then
        // waits for the fragment's first text view to change to m_inf_login_fail.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag(unnamed.FullScreenDialogFragment.Companion.getTAG()));
        android.widget.TextView t = a.getFragmentManager().findFragmentByTag(unnamed.FullScreenDialogFragment.Companion.getTAG()).getView().findViewById(R.id.demo_user_project_creation_dialog_container_view_textView1);
        settle(() -> t.getText().toString().equals(a.getString(R.string.m_inf_login_fail)));
        assertEquals(a.getString(R.string.m_inf_login_fail), t.getText().toString());
    }

    @Test
    public void resetPasswordOfUnknownUserReturnsToRegistration() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        a.findViewById(R.id.login_activity_forgot_password_textView).performClick();
        // The request intent also builds ResetPasswordActivity, so that screen receives whatever
        // extras the login screen attached.
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        com.dradenia.edcontrols.ResetPasswordActivity p = Robolectric.buildActivity(com.dradenia.edcontrols.ResetPasswordActivity.class, r.intent).setup().get();
        ((EditText) p.findViewById(R.id.reset_password_email_editText)).setText("nobody@example.com");
        p.findViewById(R.id.reset_password_send_button).performClick();
        settle(p::isFinishing);
        // The two activities are built separately, so the reset screen's result code and data are
        // delivered to the login screen by hand.
        shadowOf(a).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag(unnamed.RegistrationDialogFragment.DIALOG_TAG));
    }

    @Test
    public void thirdBackPressOpensProjectList() throws Exception {
        EDLoginActivity a = Robolectric.buildActivity(EDLoginActivity.class).setup().get();
        // Two back presses start nothing. The third opens the project list, which must still build
        // its fragment when no user is saved.
        a.onBackPressed();
        a.onBackPressed();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProjectListActivity.class.getName(), next.getComponent().getClassName());
        unnamed.SessionManager.getInstance().currentUser = null;   // a fresh install has no saved user
        assertNotNull(Robolectric.buildActivity(ProjectListActivity.class, next).setup().get().fragment);
    }

    @Test
    public void trustedDeviceSkipsCodeButPrivacyMustBeAccepted() throws Exception {
        // With a device token set before login, the account skips the code screen and gets the
        // privacy page instead, with the "mandatory" extra set to true.
        unnamed.SessionManager.getInstance().deviceToken = "device-ben-tablet";
        EDLoginActivity a = login("ben.smit@example.com", "Scaffold-Check-77");
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(com.dradenia.edcontrols.EDPrivacyPolicyActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("mandatory", false));
        com.dradenia.edcontrols.EDPrivacyPolicyActivity p = Robolectric.buildActivity(com.dradenia.edcontrols.EDPrivacyPolicyActivity.class, next[0]).setup().get();
        p.findViewById(R.id.privacy_policy_accept_button).performClick();
        settle(p::isFinishing);
        // The device token is still set for this second login, because freshSession runs only
        // before each test. Going straight to the project list shows that the acceptance was kept.
        EDLoginActivity again = login("ben.smit@example.com", "Scaffold-Check-77");
        settle(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
        assertEquals(ProjectListActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void demoUserIsToldTheAppTourUntilStopped() throws Exception {
        EDLoginActivity a = login("dina.demo@example.com", "Site-Tour-Demo-1");
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class, next[0]).setup().get();
        // The stop-tour view appears after the list opens, so the test waits for it. Pressing it
        // must remove the onboarding root and mark PROJECT_CLOUD_TOUR as not to be shown.
        settle(() -> list.findViewById(R.id.onboarding_layout_stop_tour_textView) != null);
        list.findViewById(R.id.onboarding_layout_stop_tour_textView).performClick();
        assertNull(list.findViewById(R.id.onboarding_layout_root_view));
        assertFalse(unnamed.AppHelper.getInstance().shouldShowTour(list, "PROJECT_CLOUD_TOUR"));
    }
}
