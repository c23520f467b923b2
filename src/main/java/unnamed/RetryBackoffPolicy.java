/*
 * Tracks consecutive failures by status code and works out when the next attempt may run.
 * recordStatus resets on success-like codes; otherwise it increments failureCount and sets
 * nextAttemptTimeMillis from nextBackoffMillis. isReady allows an attempt when there are no
 * failures or the wait has passed. Every method that reads or writes the state is synchronized on
 * the instance.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class RetryBackoffPolicy {

    public static final long MAX_BACKOFF_MILLIS = TimeUnit.MINUTES.toMillis(30);
    public static final long DEFAULT_BACKOFF_MILLIS = TimeUnit.HOURS.toMillis(24);
    public final Clock clock = Clock.getInstance();
    public int failureCount;
    public long nextAttemptTimeMillis;

    public synchronized boolean isReady() {
        return this.failureCount == 0 || clock.currentTimeMillis() > this.nextAttemptTimeMillis;
    }

    public synchronized void recordStatus(int status) {
        if (isSuccessStatus(status)) {
            reset();
            return;
        }
        this.failureCount += 1;
        long curTime = nextBackoffMillis(status);
        this.nextAttemptTimeMillis = (clock.currentTimeMillis() + curTime);
    }

    public final synchronized long nextBackoffMillis(int status) {
        if (isRetryableStatus(status)) {
            // failureCount was already incremented, so a third failure gives 2^3 = 8 ms plus the
            // random delay, capped at 30 minutes.
            long differenceMillis = (long) (Math.pow(2.0d, (double) failureCount) + ((double) clock.getRandomDelayMillis()));
            return Math.min(differenceMillis, MAX_BACKOFF_MILLIS);
        }
        // Statuses that are neither success-like nor retryable wait 24 hours.
        return DEFAULT_BACKOFF_MILLIS;
    }

    /**
     * nextAttemptTimeMillis is left as it is; isReady ignores it while failureCount is zero.
     */
    public final synchronized void reset() {
        this.failureCount = 0;
    }

    public static boolean isRetryableStatus(int status) {
        return (status == 429 || (status >= 500 && status < 600));
    }

    public static boolean isSuccessStatus(int status) {
        // 401 and 404 count as success here, so they reset the count instead of backing off.
        return (status >= 200 && status < 300) || status == 401 || status == 404;
    }
}
