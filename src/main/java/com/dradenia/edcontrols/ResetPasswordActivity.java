package com.dradenia.edcontrols;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import unnamed.AppHelper;
import unnamed.ServerUrls;

/**
 * Asks the server to e-mail a password-reset link. An account whose registration was never
 * finished returns to the login screen with INCOMPLETE_REGISTRATION, which opens the registration.
 */
public class ResetPasswordActivity extends BaseActivity {

    interface ResetRoute {
        @POST("/api/auth/reset-password")
        void reset(@Body Map<String, Object> body, Callback<Object> callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        findViewById(R.id.reset_password_send_button).setOnClickListener(v -> send());
    }

    private void send() {
        TextInputLayout emailLayout = findViewById(R.id.reset_password_email_textInputLayout);
        String email = ((EditText) findViewById(R.id.reset_password_email_editText)).getText().toString().trim().toLowerCase(Locale.ROOT);
        if (!AppHelper.getInstance().isValidEmail(email)) {
            emailLayout.setError(getString(email.isEmpty() ? R.string.m_wrn_usr_name : R.string.m_err_vald_emal));
            return;
        }
        emailLayout.setErrorEnabled(false);
        new RestAdapter.Builder().setEndpoint(ServerUrls.api()).build().create(ResetRoute.class)
                .reset(Collections.singletonMap("email", email), new Callback<Object>() {
                    public void success(Object o, Response response) {
                        ((TextView) findViewById(R.id.reset_password_message_textView)).setText(R.string.m_inf_reset_sent);
                    }

                    public void failure(RetrofitError error) {
                        Object body = error.getResponse() == null ? null : error.getBodyAs(Object.class);
                        if (body instanceof Map && "REGISTRATION_INCOMPLETE".equals(((Map<?, ?>) body).get("error"))) {
                            setResult(RESULT_OK, new Intent().putExtra("INCOMPLETE_REGISTRATION", "incompleteRegistration"));
                            finish();
                        } else {
                            ((TextView) findViewById(R.id.reset_password_message_textView)).setText(R.string.m_err_ftl_err);
                        }
                    }
                });
    }
}
