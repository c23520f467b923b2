package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the map caches.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes a file, or a directory with everything under it. */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursive(child);
        // The result of delete is ignored, so a file that cannot be deleted is left in place
        // without an error.
        file.delete();
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is held in memory.
            StreamUtils.copy(in, out);
            return out.toByteArray();
        }
    }
}
