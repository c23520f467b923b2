package unnamed;

/**
 * Told that the property with the given code of an Observable changed.
 */
public interface Listener {
    /**
     * Only the sender and code reach the listener.
     */
    void onChanged(Observable sender, int code);
}
