/*
 * Builds a Resolver2 from a request and a parent-hierarchy-loading flag.
 */
package unnamed;

public interface ResolverFactory<R> {
    Resolver2<R> build(Request request, boolean parentHierarchyLoading);
}
