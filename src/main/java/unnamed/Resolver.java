/*
 * A resolver that declines every model, since handle always returns false. Its shared factory
 * returns the single INSTANCE for every request it receives.
 */
package unnamed;

public class Resolver<R> implements Resolver2<R> {
    public static final Resolver<?> INSTANCE = new Resolver<>();
    public static final ResolverFactory<?> FACTORY = new NoOpResolverFactory<>();

    @SuppressWarnings("unchecked")
    public static <R> ResolverFactory<R> factory() {
        return (ResolverFactory<R>) FACTORY;
    }

    @Override
    public boolean handle(Object model, Options options) {
        return false;
    }

    public static class NoOpResolverFactory<R> implements ResolverFactory<R> {
        @Override
        public Resolver2<R> build(Request request, boolean parentHierarchyLoading) {
            return (Resolver2<R>) INSTANCE;
        }
    }
}
