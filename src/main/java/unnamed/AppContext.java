package unnamed;

import android.app.Activity;

/** The activity in the foreground (null while none is), kept by AppController. */
public class AppContext {
    /**
     * Static and shared by every screen, so check it for null before each use.
     */
    public static Activity instance;
}
