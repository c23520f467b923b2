/*
 * A checked exception that carries only the message it is given.
 */
package unnamed;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
