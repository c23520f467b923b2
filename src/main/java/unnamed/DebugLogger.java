package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keys that describe where the app is (user, project, screen), kept for error reports. */
public class DebugLogger {
    private static final DebugLogger instance = new DebugLogger();
    private final Map<String, String> keys = new LinkedHashMap<>();

    public static DebugLogger getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent puts don't corrupt the shared map; a repeated key keeps its first
     * position and takes the new value.
     */
    public synchronized void put(String key, String value) {
        keys.put(key, value);
    }
}
