package unnamed;

/**
 * Loads the user's score and hands it to its listener.
 */
public interface ScoreFetcher {
    /**
     * The result reaches the fetcher's listener, not the caller.
     */
    void load();
}
