package unnamed;

/**
 * Supplies the current time in milliseconds; implementations decide where it comes from.
 */
public interface Clock
{
    long currentTimeMillis();

    /** The system clock. */
    static Clock getInstance() {
        return System::currentTimeMillis;
    }

    /** A random delay of up to a second that spreads out retries. */
    default long getRandomDelayMillis() {
        return (long) (Math.random() * 1000);
    }
}
