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

    /** Shows the sync status on the screen's cloud icon; screens with such an icon override it. */
    public void refreshStatusIcon() {
    }

    /** The cloud icon for a sync status: syncing, synced, or not syncing (offline). */
    public android.graphics.drawable.Drawable updateStatusIconDrawable(unnamed.SessionManager.SyncStatus status) {
        int icon = status == unnamed.SessionManager.SyncStatus.Syncing ? R.drawable.ic_project_syncing_icon
                : status == unnamed.SessionManager.SyncStatus.Synced ? R.drawable.ic_project_sync_cloud_green : R.drawable.ic_project_sync_cloud_yellow;
        return androidx.core.content.ContextCompat.getDrawable(this, icon);
    }

    /** Asks the server for the newest app version ({"version": {"android": ...}}). */
    public void fetchLatestVersion(DradeNiaApi.ResultCallback callback) {
        DradeNiaApi.getInstance().fetchLatestVersion(callback);
    }
}
