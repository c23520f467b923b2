package unnamed;

/**
 * A loaded resource.
 */
public interface Resource2<T> {
    /**
     * LazyBitmapDrawableResource builds a new value on every call.
     */
    T get();
}
