package unnamed;

/**
 * Told when a Tween starts.
 */
public interface AnimationListener {
    /**
     * There is no end callback, so a listener learns only of the start.
     */
    void onStart();
}
