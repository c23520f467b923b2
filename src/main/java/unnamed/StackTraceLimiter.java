/*
 * Shortens any stack trace longer than maxDepth to exactly maxDepth frames, keeping frames from
 * both ends; shorter traces come back as the same array.
 */
package unnamed;

public class StackTraceLimiter implements StackTraceFilter {
    public final int maxDepth;
    public StackTraceLimiter(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
        if (stackTrace.length <= maxDepth) {
            return stackTrace;
        }

        // keeps the start and the end of the trace, dropping the middle
        int topCount = maxDepth / 2;
        // With maxDepth 5 and 10 frames, topCount is 2 and bottomCount is 3, so frames 0–2 and
        // then 8–9 are kept; bottomCount is the number of leading frames.
        int bottomCount = maxDepth - topCount;

        StackTraceElement[] portion = new StackTraceElement[maxDepth];
        System.arraycopy(stackTrace, 0, portion, 0, bottomCount);
        System.arraycopy(stackTrace, stackTrace.length - topCount, portion, bottomCount, topCount);
        return portion;
    }
}
