/*
 * Supplier whose get returns the Session given to the constructor, after passing that same object
 * to an inject call.
 */
package unnamed;

public final class DependencyProvider implements Supplier {

    private final Session session;

    public DependencyProvider(Session session) {
        this.session = session;
    }

    @Override
    public final Object get() {
        Session result = this.session;
        ((SessionGraph.Injector) null).inject(result);
        return result;
    }
}
