package unnamed;

/**
 * An injected session object.
 */
public class Session {
}
