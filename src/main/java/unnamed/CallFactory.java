/*
 * Single-method factory that turns a Request and a boolean flag into a ValueFilter.
 */
package unnamed;

public interface CallFactory<R> {

    ValueFilter<R> create(Request request, boolean flag);
}
