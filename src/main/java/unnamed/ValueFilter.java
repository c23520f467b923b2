/*
 * Tests a value against a caller-supplied context.
 */
package unnamed;

public interface ValueFilter<R> {

    public abstract interface Context2 {}

    boolean matches(R value, Context2 context2);
}
