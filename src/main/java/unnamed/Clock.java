package unnamed;

/**
 * Supplies the current time in milliseconds; implementations decide where it comes from.
 */
public interface Clock
{
    long currentTimeMillis();
}
