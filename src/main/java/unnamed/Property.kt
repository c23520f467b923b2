package unnamed

/**
 * A property whose value is of type V, read by its Getter.
 */
interface Property<out V> {
    interface Getter<out V>
}
