package unnamed

/**
 * A state machine, made by a StateProviderBase.
 */
interface StateMachine

open class DefaultStateMachine : StateMachine

/**
 * Subclasses decide which StateMachine createState returns. DefaultStateMachine adds nothing to
 * the interface.
 */
abstract class StateProviderBase {
    abstract fun createState(): StateMachine
}
