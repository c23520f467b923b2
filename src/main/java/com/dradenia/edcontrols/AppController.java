package com.dradenia.edcontrols;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import unnamed.AppContext;

/** The application: keeps AppContext's foreground activity. */
public class AppController extends Application {
    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { AppContext.instance = activity; }
            public void onActivityPaused(Activity activity) { if (AppContext.instance == activity) AppContext.instance = null; }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }
}
