/*
 * Builds ClassType values, each pairing a Class with a nullable flag; typeOf and nullableTypeOf
 * differ only in that flag.
 */
package unnamed;

/**
 * Makes the TypeInfo of a class, plain or nullable.
 */
public final class ReflectionFactory {
    public static TypeInfo typeOf(Class<?> type) {
        return new ClassType(type, false);
    }

    public static TypeInfo nullableTypeOf(Class<?> type) {
        return new ClassType(type, true);
    }

    static final class ClassType implements TypeInfo {
        final Class<?> type;
        final boolean nullable;

        ClassType(Class<?> type, boolean nullable) {
            this.type = type;
            this.nullable = nullable;
        }

        @Override
        public String toString() {
            // The class's binary name, with "?" appended when nullable; for example, a nullable
            // String prints "java.lang.String?".
            return type.getName() + (nullable ? "?" : "");
        }
    }
}
