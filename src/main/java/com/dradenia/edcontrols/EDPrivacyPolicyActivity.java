package com.dradenia.edcontrols;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.DradeNiaApi;

/**
 * Shows the privacy statement at the "privacyPolicyLink" extra. Opened to read it
 * ("Restrict_Privacy_Stmt_To_Accept") it only closes; opened because a new version must be
 * accepted ("version", "mandatory") it offers Accept, which records that version with the server,
 * and a mandatory one cannot be left otherwise.
 */
public class EDPrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        String link = getIntent().getStringExtra("privacyPolicyLink");
        if (link != null) {
            ((WebView) findViewById(R.id.privacy_policy_webView)).loadUrl(link);
        }
        boolean readOnly = getIntent().getBooleanExtra("Restrict_Privacy_Stmt_To_Accept", false);
        View accept = findViewById(R.id.privacy_policy_accept_button);
        accept.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        accept.setOnClickListener(v -> DradeNiaApi.getInstance().acceptPrivacy(getIntent().getStringExtra("version"), () -> close(RESULT_OK)));
        View closeView = findViewById(R.id.privacy_policy_close_button);
        closeView.setVisibility(isMandatory() ? View.GONE : View.VISIBLE);
        closeView.setOnClickListener(v -> close(RESULT_CANCELED));
    }

    private boolean isMandatory() {
        return !getIntent().getBooleanExtra("Restrict_Privacy_Stmt_To_Accept", false)
                && getIntent().getBooleanExtra("mandatory", false);
    }

    private void close(int result) {
        setResult(result);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        if (!isMandatory()) super.onBackPressed();
    }
}
