package com.dradenia.edcontrols;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.DradeNiaApi;

/** What the app's screens share: the back key handled by handleBackPress, and the app-version check. */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    public void handleBackPress() {
        super.onBackPressed();
    }

    /** Asks the server for the newest app version ({"version": {"android": ...}}). */
    public void fetchLatestVersion(DradeNiaApi.ResultCallback callback) {
        DradeNiaApi.getInstance().fetchLatestVersion(callback);
    }
}
