/*
 * Holds two named marker symbols, exposed as static fields, for "no decision" and "retry atomic".
 */
package unnamed

internal object DecisionTokens {

    @JvmField
    val NO_DECISION = Symbol("NO_DECISION")

    @JvmField
    val RETRY_ATOMIC = Symbol("RETRY_ATOMIC")
}
