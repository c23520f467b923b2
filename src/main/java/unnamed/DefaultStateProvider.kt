/*
 * Overrides createState so that each call returns a new DefaultStateMachine.
 */
package unnamed

open class DefaultStateProvider : StateProviderBase() {
    override fun createState() : StateMachine {
        return DefaultStateMachine()
    }
}
