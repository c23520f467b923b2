/*
 * Copies a throwable's localized message, class name and filtered stack trace, and builds the same
 * record for each cause in turn.
 */
package unnamed;

public class ThrowableInfo {

    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;
    public final ThrowableInfo cause;

    public ThrowableInfo(Throwable throwable, StackTraceFilter stackTraceFilter) {
        this.message = throwable.getLocalizedMessage();
        this.className = throwable.getClass().getName();

        this.stackTrace = stackTraceFilter.filter(throwable.getStackTrace());
        Throwable throwableCause = throwable.getCause();
        // Recursion stops at the first null cause.
        this.cause = throwableCause != null ? new ThrowableInfo(throwableCause, stackTraceFilter) : null;
    }
}
