package unnamed;

/**
 * The dependency graph of a Session.
 */
public interface SessionGraph {
    /**
     * Fills the given Session from the graph, changing it in place.
     */
    interface Injector {
        void inject(Session session);
    }
}
