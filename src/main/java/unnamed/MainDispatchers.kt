package unnamed

import android.os.Handler
import android.os.Looper

/**
 * The dispatchers of this package: Main runs tasks on the Android main thread.
 */
internal object Dispatchers {
    /**
     * Created on first use, bound to the main looper; this form always posts.
     */
    val Main: MainDispatcher by lazy { HandlerDispatcher(Handler(Looper.getMainLooper()), false) }
}

/**
 * Posts tasks to a Handler. The immediate form runs them in place when already on its thread.
 */
internal class HandlerDispatcher(private val handler: Handler, private val inPlace: Boolean) : MainDispatcher() {
    /**
     * The immediate form is made once and is its own immediate.
     */
    override val immediate: MainDispatcher by lazy { if (inPlace) this else HandlerDispatcher(handler, true) }

    /**
     * Runs in place only for the immediate form when already on the handler's looper; otherwise
     * posts.
     */
    override fun isDispatchNeeded(context: ScopedContext): Boolean = !inPlace || Looper.myLooper() != handler.looper

    override fun dispatch(context: ScopedContext, block: Runnable) {
        // Posts even when called on the handler's thread; callers check isDispatchNeeded first.
        handler.post(block)
    }
}
