/*
 * Checks the adapter's list filter; an anonymous subclass supplies matches as a plain prefix test
 * on each item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArrayAdapter2Test {
    @Test
    public void filterKeepsMatchingItemsAndAllOnEmptyConstraint() {
        List<String> mails = new ArrayList<>(List.of("ann@a.com", "bob@b.com", "anna@c.com"));
        ArrayAdapter2<String> adapter = new ArrayAdapter2<String>(
                RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, mails) {
            @Override
            public boolean matches(String item, String mask) {
                return item.startsWith(mask);
            }
        };
        ArrayAdapter2<String>.ListFilter filter = (ArrayAdapter2<String>.ListFilter) adapter.getFilter();
        filter.publishResults("ann", filter.performFiltering("ann"));
        assertEquals(2, adapter.getCount());
        assertEquals("anna@c.com", adapter.getItem(1));
        // An empty constraint brings back all three items.
        filter.publishResults("", filter.performFiltering(""));
        assertEquals(3, adapter.getCount());
    }
}
