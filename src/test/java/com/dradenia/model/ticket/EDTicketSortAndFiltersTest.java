/*
 * Tests how the ticket sort-and-filter object resets. A shared helper sets every field to a known
 * value, then the tests call clearPreviousValues or clone and check which fields survive and which
 * go back to defaults.
 */
package com.dradenia.model.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EDTicketSortAndFiltersTest {

    /**
     * Sets a status, sort position, map, group name, archive state and due start date, so a reset
     * shows which of them it clears; showAll picks which branch of the map reset runs.
     */
    private static EDTicketSortAndFilters chosen(boolean showAll) {
        EDTicketSortAndFilters f = new EDTicketSortAndFilters();
        f.filterStatus = "open";
        f.sortingPosition = 3;
        f.mapId = "map-1";
        f.groupOrMapName = "Ground floor";
        f.ticketArchived = "archived";
        f.filterDueStartDate = "2026-01-01";
        f.isShowAllTickets = showAll;
        return f;
    }

    @Test
    public void clearKeepsTheChosenMapUnlessAllTicketsWereShown() {
        EDTicketSortAndFilters kept = chosen(false);
        // Without show-all, the status and sort position are cleared, but the map, archive state
        // and due start date are kept.
        kept.clearPreviousValues();
        assertNull(kept.filterStatus);
        assertEquals(0, kept.sortingPosition);
        assertEquals("map-1", kept.mapId);
        assertEquals("archived", kept.ticketArchived);
        assertEquals("2026-01-01", kept.filterDueStartDate);

        EDTicketSortAndFilters reset = chosen(true);
        // With isShowAllTickets set, the reset also drops the map and group name, puts the archive
        // state back to unarchived and turns show-all off.
        reset.clearPreviousValues();
        assertNull(reset.mapId);
        assertNull(reset.groupOrMapName);
        assertEquals("unarchived", reset.ticketArchived);
        assertFalse(reset.isShowAllTickets);
    }

    @Test
    public void cloneIsAnIndependentCopy() {
        EDTicketSortAndFilters f = chosen(false);
        EDTicketSortAndFilters copy = (EDTicketSortAndFilters) f.clone();
        // Clearing the copy must leave the original's status in place, so the copy has to be a
        // separate object.
        copy.clearPreviousValues();
        assertEquals("open", f.filterStatus);
    }
}
