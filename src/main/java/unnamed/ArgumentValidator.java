/*
 * Rejects an argument array that is longer than the expected types, shorter than them, or holds a
 * value whose class is not assignable to the type at its position; otherwise it returns normally.
 */
package unnamed;

/**
 * Checks trigger arguments against the expected parameter types.
 */
public final class ArgumentValidator {
    public static void validate(Object[] args, Class<?>[] expected) {
        if (args.length > expected.length) {
            throw new IllegalStateException("Too many parameters have been supplied. Expecting "
                    + expected.length + " but got " + args.length + ".");
        }
        for (int i = 0; i < expected.length; i++) {
            // Only a shorter array gets here, because a longer one was already rejected above.
            if (i >= args.length) {
                throw new IllegalStateException("Parameter " + i + " of type "
                        + expected[i].getName() + " is missing.");
            }
            Object arg = args[i];
            // A null argument passes at any position, whatever type is expected there.
            if (arg != null && !expected[i].isAssignableFrom(arg.getClass())) {
                throw new IllegalStateException("The argument in position " + i + " is of type "
                        + arg.getClass().getName() + " but must be of type " + expected[i].getName() + ".");
            }
        }
    }
}
