package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils2 {
    /**
     * Closes the stream if there is one, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        // A null closeable is a no-op. Only IOException is swallowed, so a runtime exception from
        // close still propagates.
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
