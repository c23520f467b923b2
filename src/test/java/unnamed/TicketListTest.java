/*
 * Filters and sorts the ticket list of the harbour project, synced afresh before each test from
 * its own server, which is stopped after it. ids runs a TicketQuery with the given filter and
 * sort, and keeps only the seeded ticket ids tkt-101 to tkt-105 in result order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ticket list of the synced harbour project (seed.json + seed-plist.json): its filter and sort rules. */
@RunWith(RobolectricTestRunner.class)
public class TicketListTest {
    SyncedProject synced;

    @Before
    public void sync() throws Exception {
        synced = SyncedProject.harbour();
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    /**
     * The ids list is returned as soon as loadNextPage returns, so this relies on the callback
     * having run inside that call; only the first page is read.
     */
    static List<String> ids(TicketFilter filter, TicketSort sort) {
        TicketQuery query = new TicketQuery();
        query.setSort(sort);
        query.setFilter(filter);
        List<String> ids = new ArrayList<>();
        query.setCallback((rows, error) -> {
            for (Object row : rows) ids.add(((TicketRecord) row).getDocumentId());
            return kotlin.Unit.INSTANCE;
        });
        query.loadNextPage();
        ids.removeIf(id -> !id.matches("tkt-10\\d")); // tkt-101..tkt-105 of seed.json and seed-plist.json
        return ids;
    }

    @Test
    public void eachFilterKeepsOnlyItsTickets() {
        TicketSort byModified = new TicketSort(true, "lastModifiedDate");
        // tkt-105 is missing from the unfiltered list; it is the archived ticket, and only
        // setArchived(true) brings it back.
        assertEquals(List.of("tkt-104", "tkt-103", "tkt-101", "tkt-102"), ids(new TicketFilter(), byModified));
        TicketFilter f = new TicketFilter();
        f.setStatus("started");
        assertEquals(List.of("tkt-104", "tkt-103", "tkt-101"), ids(f, byModified));
        f = new TicketFilter();
        f.setArchived(true);
        assertEquals(List.of("tkt-105"), ids(f, byModified));
        f = new TicketFilter();
        f.getTags().add("crane");
        assertEquals(List.of("tkt-104"), ids(f, byModified));
        f = new TicketFilter();
        f.setStartDueDate("2026-12-01");
        f.setEndDueDate("2026-12-31");
        // Both ends of the due-date range are set, and only one ticket falls inside it.
        assertEquals(List.of("tkt-101"), ids(f, byModified));
        f = new TicketFilter();
        f.setGroupId("g-yard");
        assertEquals(List.of("tkt-104"), ids(f, byModified));
        f = new TicketFilter();
        f.getMapIds().add("m-quay");
        assertEquals(List.of("tkt-104"), ids(f, byModified));
    }

    @Test
    public void theSortOrdersByItsField() {
        // An ascending sort by title puts tkt-103 first and tkt-102 last.
        assertEquals(List.of("tkt-103", "tkt-104", "tkt-101", "tkt-102"), ids(new TicketFilter(), new TicketSort(false, "title")));
        // due dates run against the flag: latest first when not descending
        assertEquals(List.of("tkt-104", "tkt-101"), ids(new TicketFilter(), new TicketSort(false, "dueDate")).subList(0, 2));
    }
}
