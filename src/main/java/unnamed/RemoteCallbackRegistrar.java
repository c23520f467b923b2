/*
 * Registers a typed callback that runs on a given executor.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface RemoteCallbackRegistrar {
  <T> void register (Class<T> clasz, Executor executor, Callback2<? super T> callback);
}
