/*
 * One call that takes a model and options and returns a boolean.
 */
package unnamed;

public interface Resolver2<R> {
    boolean handle(Object model, Options options);
}
