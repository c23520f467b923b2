/*
 * Single-method function that maps one argument of type T1 to an R.
 */
package unnamed;

public interface Transformer<T1, R> {

    public R transform(T1 arg1);

}
