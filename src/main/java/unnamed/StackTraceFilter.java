package unnamed;

/**
 * Shortens a stack trace. filter and trim are two names of the one operation: an implementation
 * overrides either.
 */
public interface StackTraceFilter {
    /**
     * An implementation must override at least one of the two. If it overrides neither, each
     * default calls the other until the stack overflows.
     */
    default StackTraceElement[] filter(StackTraceElement[] stackTrace) {
        return trim(stackTrace);
    }

    default StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        return filter(stackTrace);
    }
}
