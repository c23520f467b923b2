/*
 * Binds a value to a function that is computed on first use and cached: invoke forwards to
 * getResolved, which calls resolve, which asks the subclass's computeResolved once and stores the
 * result in the transient resolved field. Label, description and the valueType/nullable pair only
 * describe the binding, and getTypeInfo turns the last two into a TypeInfo.
 */
package unnamed;

import java.io.Serializable;

/**
 * Abstract base-class for binding.
 */
public abstract class AbstractBinding implements VarargFunction, Serializable {
    /**
     * Stored by the no-argument constructor so that an absent value can be told apart from a null
     * value.
     */
    public static final Object NO_VALUE = Sentinel.getInstance();
    public final Object value;
    public final Class valueType;
    public final String label;
    public final String description;
    public final boolean nullable;
    /**
     * Transient, so it is null again after deserialization and the next resolve call recomputes
     * it.
     */
    public transient VarargFunction resolved;

    public AbstractBinding(Object value) {
        this(value, null, null, null, false);
    }
    public AbstractBinding() {
        this(NO_VALUE);
    }

    public static class Sentinel implements Serializable {
        public static final Sentinel INSTANCE = new Sentinel();
        public static Sentinel getInstance() {
            return INSTANCE;
        }
    }

    public AbstractBinding(Object value,
                           Class valueType,
                           String label,
                           String description,
                           boolean nullable) {
        this.value = value;
        this.valueType = valueType;
        this.label = label;
        this.description = description;
        this.nullable = nullable;
    }

    @Override
    public Object invoke(Object... args) {
        return getResolved().invoke(args);
    }

    public VarargFunction resolve() {
        VarargFunction result = resolved;
        if (result == null) {
            // the computed binding is kept in the transient cache
            result = computeResolved();
            resolved = result;
        }
        return result;
    }

    public abstract VarargFunction computeResolved();

    public Object getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public TypeInfo getTypeInfo() {
        Class clazz = valueType;
        return (clazz == null ? null : (nullable ? ReflectionFactory.nullableTypeOf(clazz) :
                ReflectionFactory.typeOf(clazz)));
    }

    /**
     * Rejects a binding that resolves to itself, since invoke would otherwise call itself until
     * the stack overflows.
     */
    public VarargFunction getResolved() {
        VarargFunction result = resolve();
        if (result == this) {
            throw new CircularBindingException();
        }
        return result;
    }

}
