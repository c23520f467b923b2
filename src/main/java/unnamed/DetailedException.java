package unnamed;

/**
 * Exception carrying only a message, passed straight to the parent.
 */
public class DetailedException extends MessageException {

    /**
     * Instantiates a new exception.
     *
     * @param message the message
     */
    public DetailedException(String message) {
        super(message);
    }

}
