/*
 * Writes debug-level logcat messages under its tag. INSTANCE, returned by getInstance, is the
 * shared logger tagged unnamed.
 */
package unnamed;

import android.util.Log;

/**
 * Library logger writing to logcat.
 */
public class Logger {
    public static final Logger INSTANCE = new Logger("unnamed");
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
