package com.dradenia.edcontrols;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import unnamed.AppContext;
import unnamed.AuthManager;

/** The application: keeps AppContext's foreground activity; reset() forgets the last login on logout. */
public class AppController extends Application {
    private static AppController instance;
    private RequestQueue requestQueue;

    public static AppController getInstance() {
        return instance;
    }

    /** The Volley queue of the app's image requests (project thumbnails). */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(getCacheDir()), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        unnamed.SessionManager.initialize(this);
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

    public void reset() {
        AuthManager.getInstance().issuedToken = null;
        // the requests still queued belong to the old session
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
        }
    }
}
