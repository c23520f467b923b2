package unnamed

/**
 * A property read from a receiver of type T, which can also be called like a function on that
 * receiver.
 */
interface Property1<T, V> : Property<V>, UnaryFunction<T, V> {
    /**
     * Represents the getter of this property.
     */
    val getter: Getter<T, V>

    /**
     * Returns the value of the property for the given object.
     * @param receiver the object for which the value is requested.
     */
    fun get(receiver: T): V

    interface Getter<T, V> : Property.Getter<V>, UnaryFunction<T, V>
}
