/*
 * Keeps the time of the last heartbeat per SDK name, and under GLOBAL, in private shared
 * preferences through one shared instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when a heartbeat was last sent, globally and per SDK: one is due once a day.
 */
public class HeartBeatInfoStorage {
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    public static final String GLOBAL = "fire-global";
    public static HeartBeatInfoStorage instance;
    public final SharedPreferences prefs;

    public HeartBeatInfoStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized HeartBeatInfoStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatInfoStorage(
                    context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE));
        }
        return instance;
    }

    public synchronized boolean shouldSendSdkHeartBeat(String sdkName, long millis) {
        return due(sdkName, millis);
    }

    public synchronized boolean shouldSendGlobalHeartBeat(long millis) {
        return due(GLOBAL, millis);
    }

    private boolean due(String key, long millis) {
        // Nothing is due while less than a day has passed since the stored time: with 1000 stored,
        // asking at 1000 + DAY_MILLIS - 1 gives false and at 1000 + DAY_MILLIS gives true. A due
        // answer stores millis at once, so the next ask counts from it.
        if (prefs.contains(key) && millis - prefs.getLong(key, -1) < DAY_MILLIS) return false;
        prefs.edit().putLong(key, millis).apply();
        return true;
    }
}
