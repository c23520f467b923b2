/*
 * Serializable lambda base of a given arity, printed through Kotlin's reflection-based lambda
 * rendering.
 */
package unnamed

import java.io.Serializable
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

abstract class AbstractLambda<R>(arity: Int) : Lambda<R>(arity), Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
