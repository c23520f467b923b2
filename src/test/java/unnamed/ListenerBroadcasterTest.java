/*
 * Checks that a broadcaster passes itself and the code to each listener, adds the same listener
 * only once and stops calling it after removal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListenerBroadcasterTest {
    @Test
    public void notifiesEachAddedListenerOnceUntilRemoved() {
        ListenerBroadcaster item = new ListenerBroadcaster();
        item.notifyListeners(1); // no listener yet: nothing happens
        List<Integer> codes = new ArrayList<>();
        Listener listener = (sender, code) -> {
            assertEquals(item, sender);
            codes.add(code);
        };
        item.addListener(listener);
        // Adding the same listener twice still gives a single call for code 4.
        item.addListener(listener);
        item.notifyListeners(4);
        item.removeListener(listener);
        // After removal code 1 is not recorded, so the list ends as just 4.
        item.notifyListeners(1);
        assertEquals(List.of(4), codes);
    }
}
