/*
 * Receives loaded work items as a map, or a signal to show a network error.
 */
package unnamed;

import java.util.HashMap;

public interface WorkItemCallback {
    public void onItemsLoaded(HashMap<String, Object> result);

    public void showNetworkError();
}
