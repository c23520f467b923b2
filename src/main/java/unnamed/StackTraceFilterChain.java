/*
 * Shortens a stack trace to at most depth frames, first by trying each filter in turn and then, if
 * none gets short enough, by cutting the last result with a limiter.
 */
package unnamed;

public class StackTraceFilterChain implements StackTraceFilter {

    public final StackTraceLimiter trimmer;
    public final StackTraceFilter[] filters;
    public final int depth;

    public StackTraceFilterChain(int depth, StackTraceFilter... filters) {
        this.depth = depth;
        this.filters = filters;

        this.trimmer = new StackTraceLimiter(depth);
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] stackTrace) {

        if (stackTrace.length <= depth)
            return stackTrace;

        StackTraceElement[] st = stackTrace;

        // Each filter is tried on the original trace until one yields a short enough result
        for (StackTraceFilter f : filters) {

            if (st.length <= depth)
                break;

            // The loop stops at the first result that fits: with depth 10 and a 40-frame trace,
            // filters giving 25 and then 8 frames return those 8.
            st = f.filter(stackTrace);

        }

        return st.length <= depth ? st : trimmer.trim(st);
    }
}
