/*
 * Disposable handle that is also given exceptions through handleException.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle

public interface ExceptionHandler : DisposableHandle {
  /**
   * Handles the exception
   */
  public fun handleException(cause: Throwable): Boolean
}
