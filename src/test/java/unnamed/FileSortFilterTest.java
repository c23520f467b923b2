/*
 * Builds file items with a title, size, modification day, author, tags and archive flag. It checks
 * the file sort comparators, the file filter's match rules and that a cloned filter keeps its own
 * tag list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class FileSortFilterTest {
    static DocumentItem file(String title, long size, long day, String author, boolean archived, String... tags) {
        // day counts days since the epoch, and the extra 43,200,000 ms puts the time at noon UTC.
        // Day 10 therefore falls at midday of the begin date used below.
        return new DocumentItem("v-" + title, title, size, new Date(day * 86_400_000L + 43_200_000L), author,
                "application/pdf", null, null, "p", "f-" + title, List.of(tags), archived);
    }

    static String titles(List<DocumentItem> files) {
        StringBuilder out = new StringBuilder();
        for (DocumentItem f : files) out.append(f.getFileName());
        return out.toString();
    }

    @Test
    public void sortOrdersByTitleSizeOrDate() {
        List<DocumentItem> files = new ArrayList<>(List.of(file("b", 1, 30, "x", false), file("a", 3, 10, "x", false), file("c", 2, 20, "x", false)));
        // Ascending title gives abc. With true, size gives a (3), c (2), b (1) and modification
        // date gives b (day 30), c (20), a (10), so true sorts from high to low.
        files.sort(new EDFileSort(false, "title").comparator());
        assertEquals("abc", titles(files));
        files.sort(new EDFileSort(true, "size").comparator());
        assertEquals("acb", titles(files));
        files.sort(new EDFileSort(true, "lastModifiedDate").comparator());
        assertEquals("bca", titles(files));
    }

    @Test
    public void filterMatchesTagsModifierDaysAndArchive() {
        EDFileFilter filter = new EDFileFilter();
        filter.getTags().add(new EDFileTag("steel", 0));
        filter.setLastModifier("ann");
        // Days 10 and 20 pass and days 9 and 21 fail, so both bounds include their whole day.
        filter.setModificationDateBegin("1970-01-11");
        filter.setModificationDateEnd("1970-01-21");
        assertTrue(filter.matches(file("a", 1, 10, "ann", false, "steel", "quay")));
        assertTrue(filter.matches(file("a", 1, 20, "ann", false, "steel")));
        assertFalse(filter.matches(file("a", 1, 21, "ann", false, "steel")));
        assertFalse(filter.matches(file("a", 1, 9, "ann", false, "steel")));
        // Each remaining case breaks one rule: another modifier, a missing steel tag or an
        // archived item fails the match, while an extra quay tag does not.
        assertFalse(filter.matches(file("a", 1, 10, "bob", false, "steel")));
        assertFalse(filter.matches(file("a", 1, 10, "ann", false, "quay")));
        assertFalse(filter.matches(file("a", 1, 10, "ann", true, "steel")));
        EDFileFilter copy = (EDFileFilter) filter.clone();
        copy.getTags().clear();
        // Clearing the copy's tags leaves the original with its one tag, and the two no longer
        // compare as the same.
        assertFalse(filter.isSameAs(copy, false));
        assertEquals(1, filter.getTags().size());
    }
}
