package unnamed

/**
 * Base of the fallback coroutine contexts.
 */
open class CoroutineContextBase
