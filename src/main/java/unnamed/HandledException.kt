/*
 * Wraps a throwable with a handled flag that can be set atomically, once, from any thread.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

open class HandledException(
    @JvmField val exception: Throwable,
    handled: Boolean = false
) {
    @JvmField @Volatile var _handled = if (handled) 1 else 0 // atomic
    val isHandled: Boolean get() = _handled != 0
    /**
     * Only the first caller gets true; later calls, or calls on an instance created as handled,
     * return false.
     */
    fun markHandled() = HANDLED_UPDATER.compareAndSet(this, 0, 1)
    override fun toString(): String = "${this::class.java.simpleName}[$exception]"

    companion object {
        @JvmField val HANDLED_UPDATER: AtomicIntegerFieldUpdater<HandledException> = AtomicIntegerFieldUpdater.newUpdater(HandledException::class.java, "_handled")
    }
}
