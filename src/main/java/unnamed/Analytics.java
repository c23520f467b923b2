/*
 * Singleton that logs named events to Firebase Analytics, with a screen name and a category
 * attached to each one.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Sends the app's usage events to Firebase Analytics. */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    /**
     * The Firebase instance is looked up from the given context on every call.
     */
    public void logEvent(Context context, String event, String screen, String category) {
        Bundle params = new Bundle();
        params.putString("screen_name", screen);
        params.putString("category", category);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
