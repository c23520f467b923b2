/*
 * toString names the instance "Dispatchers.Main" or "Dispatchers.Main.immediate" when it is one of
 * those objects, and otherwise uses its simple class name with a hex address.
 */
package unnamed

internal abstract class MainDispatcher : CoroutineDispatcher() {
  public abstract val immediate: MainDispatcher
  internal fun getMainName(): String? {
    val main = Dispatchers.Main
    if (this === main) return "Dispatchers.Main"
    // If immediate is unsupported, it is treated as absent.
    val immediate = try {
      main.immediate
    } catch (e: UnsupportedOperationException) {
      null
    }
    if (this === immediate) return "Dispatchers.Main.immediate"
    return null
  }

  override fun toString(): String = getMainName() ?: "${classSimpleName(this)}@${hexAddress(this)}"
}
