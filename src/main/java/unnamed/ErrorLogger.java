package unnamed;

import android.util.Log;

/** Writes diagnostic lines to the device log. */
public class ErrorLogger {
    private static final ErrorLogger instance = new ErrorLogger();

    public static ErrorLogger getInstance() {
        return instance;
    }

    public void log(String message) {
        // Debug level, under the "EDControls" tag.
        Log.d("EDControls", message);
    }
}
