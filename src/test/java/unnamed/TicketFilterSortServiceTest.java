/*
 * Checks when TicketFilterSortService.matchesFilterAndSort reports that the filter dialog changed
 * nothing: both filters and both sorts must be equal. Tags are compared regardless of order or
 * repeats, a sort is compared by value, and a user id set on only one filter makes them differ
 * unless the last argument is true.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TicketFilterSortServiceTest {
    private final TicketFilterSortService service = TicketFilterSortService.Factory.getINSTANCE();
    private final TicketSort byModified = new TicketSort(true, "lastModifiedDate");

    /**
     * Builds a filter holding only a status (possibly null) and the given tags, so each assertion
     * differs in one field.
     */
    private static TicketFilter filter(String status, String... tags) {
        TicketFilter f = new TicketFilter();
        f.setStatus(status);
        f.getTags().addAll(Arrays.asList(tags));
        return f;
    }

    @Test
    public void theDialogChangesNothingOnlyWhenFilterAndSortBothMatch() {
        // "a","b" and "b","a","a" still match, and a separate but equal TicketSort matches
        // byModified.
        assertTrue(service.matchesFilterAndSort(filter("created", "a", "b"), filter("created", "b", "a", "a"), byModified, new TicketSort(true, "lastModifiedDate"), false));
        assertFalse(service.matchesFilterAndSort(filter("created"), filter("started"), byModified, byModified, false));
        assertFalse(service.matchesFilterAndSort(filter(null, "a"), filter(null, "b"), byModified, byModified, false));
        assertFalse(service.matchesFilterAndSort(filter(null), filter(null), byModified, new TicketSort(false, "lastModifiedDate"), false));

        TicketFilter mine = filter(null);
        mine.setUserId("me@example.com");
        assertFalse(service.matchesFilterAndSort(mine, filter(null), byModified, byModified, false));
        // With the last argument true, the differing user id no longer stops a match.
        assertTrue(service.matchesFilterAndSort(mine, filter(null), byModified, byModified, true));
    }
}
