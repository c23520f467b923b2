/*
 * Open subclass of CoroutineContextBase that adds no members of its own.
 */
package unnamed

open class FallbackCoroutineContext : CoroutineContextBase() {
}
