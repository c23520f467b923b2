package unnamed;

/**
 * A breadcrumb event: a message left before a crash.
 */
public class Breadcrumb {
    /**
     * Final, so a breadcrumb cannot change once made.
     */
    public final String message;

    public Breadcrumb(String message) {
        this.message = message;
    }
}
