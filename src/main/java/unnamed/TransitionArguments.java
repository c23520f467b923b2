/*
 * Holds the expected argument types and checks call arguments against them through
 * ArgumentValidator.
 */
package unnamed;

public abstract class TransitionArguments<TState, TTrigger> {

    public Class<?>[] argumentTypes;

    public void validateArguments(Object[] args) {
        ArgumentValidator.validate(args, argumentTypes);
    }
}
