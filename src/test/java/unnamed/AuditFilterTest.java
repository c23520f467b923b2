/*
 * Exercises the audit filter's comparison, copy, reset and emptiness checks through its setters
 * and getters.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/** The audit list filter: what counts as a change of filter on phones and tablets, and as empty. */
public class AuditFilterTest {

    @Test
    public void statusAndArchivedCountOnPhonesOnly() {
        AuditFilter filter = new AuditFilter();
        filter.setStatus("completed");
        filter.setArchived(true);
        // With true as the second argument, a filter that differs only in status and archived
        // equals a fresh one; with false it does not. Those two fields still make the filter
        // non-empty.
        assertTrue(filter.isSameAs(new AuditFilter(), true));
        assertFalse(filter.isSameAs(new AuditFilter(), false));
        assertFalse(filter.isEmpty());
    }

    @Test
    public void peopleAndTemplatesAlwaysCount() {
        AuditFilter filter = new AuditFilter();
        filter.setResponsible("anna.visser@example.com");
        assertFalse(filter.isSameAs(new AuditFilter(), true));
        AuditFilter byTemplate = new AuditFilter();
        byTemplate.setTemplateIds(Collections.singletonList("tpl-1"));
        AuditFilter copy = (AuditFilter) byTemplate.clone();
        // Clearing the original's template list after cloning must not empty the copy's list, so
        // the copy still differs.
        byTemplate.getTemplateIds().clear();
        assertFalse(copy.isSameAs(byTemplate, true));
        // reset brings the copy back to empty, template ids included.
        copy.reset();
        assertTrue(copy.isEmpty());
    }
}
