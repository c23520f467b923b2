package unnamed;

import java.io.File;

import androidx.core.os.EnvironmentCompat;

/** The mount state of a storage volume. */
public final class StorageStateHelper {
    private StorageStateHelper() {
    }

    /**
     * Returns the state string that EnvironmentCompat reports for the volume holding path.
     */
    public static String getStorageState(File path) {
        return EnvironmentCompat.getStorageState(path);
    }
}
