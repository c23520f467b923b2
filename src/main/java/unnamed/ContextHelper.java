package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

/** ContextCompat, as AppUtils reaches it, with the storage directories it lists. */
public class ContextHelper extends ContextCompat {
    /** The app's files directories on every mounted volume, the primary one first. */
    public static File[] getStorageDirs(Context context) {
        // A null type gives each volume's root files directory; an entry can be null.
        return getExternalFilesDirs(context, null);
    }
}
