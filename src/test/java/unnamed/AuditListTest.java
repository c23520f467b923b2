/*
 * Seeds a local Couchbase Lite database from the harbour entries of the seed file, selects it as
 * the current project and runs the audit loader against it. Each load builds a fresh loader with a
 * sort and a filter, and its callback collects the rows into a list that the assertions compare by
 * audit name. The accountable flag set through open decides which audits are visible. Archiving
 * and linking write back to the same database that later loads read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.google.gson.Gson;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audits tab of the synced harbour project (seed.json): the paged list, its filters, the text search and archiving. */
@RunWith(RobolectricTestRunner.class)
public class AuditListTest {
    Database db;

    @Before
    @SuppressWarnings("unchecked")
    public void openProject() throws Exception {
        // Sets the current user's email before any project data is read; the reporter case depends
        // on who this user is.
        SessionManager.initialize(RuntimeEnvironment.getApplication()).setEmail("anna.visser@example.com");
        db = new Manager(new CouchbaseContext(RuntimeEnvironment.getApplication()), null).getDatabase("ed_p_harbour_audits");
        Map<String, Object> seed = new Gson().fromJson(new FileReader("stubs/standin/seed.json"), Map.class);
        // Copies every document listed under ed_p_harbour into the local database, each under its
        // own _id.
        for (Map<String, Object> doc : ((Map<String, List<Map<String, Object>>>) seed.get("databases")).get("ed_p_harbour")) {
            db.getDocument((String) doc.get("_id")).putProperties(new HashMap<>(doc));
        }
        // Each test starts as an accountable user; a test may reopen the project with false.
        open(true);
    }

    /**
     * Selects a project over the shared database. The accountable role is written into the
     * presenter's role map before the project is selected.
     */
    void open(boolean accountable) {
        ProjectSync project = new ProjectSync("ed_p_harbour_audits", CoreChainTest.properties("p-harbour", null));
        project.getPresenter().getRoles().put("accountable", accountable);
        project.setDatabase(db);
        AppConfig.getInstance().selectProject(project);
    }

    /**
     * Runs one load with the given sort field, archive flag and status; a null status leaves
     * status unfiltered. The list is returned right after refresh, so the test relies on the
     * callback having run by then.
     */
    List<AuditDocument> load(String sortField, boolean archived, String status) {
        TaskLoader loader = new TaskLoader();
        loader.setSort(new AuditSort(false, sortField));
        AuditFilter filter = new AuditFilter();
        filter.setArchived(archived);
        filter.setStatus(status);
        loader.setCriteria(filter);
        List<AuditDocument> audits = new ArrayList<>();
        // The callback is a Kotlin function type, so the lambda returns Unit.
        loader.setCallback((rows, error) -> { audits.addAll((List<AuditDocument>) rows); return kotlin.Unit.INSTANCE; });
        loader.refresh();
        return audits;
    }

    static List<String> names(List<AuditDocument> audits) {
        List<String> names = new ArrayList<>();
        audits.forEach(a -> names.add(a.getName()));
        return names;
    }

    @Test
    public void browseSortsAndFiltersTheOpenAudits() {
        // Open audits come back sorted by title. Filtering on started leaves one audit, whose
        // progress and prefix come from its seeded document. The archived list holds a third
        // audit.
        assertEquals(List.of("Fire drill", "Weekly safety walk"), names(load("title", false, null)));
        List<AuditDocument> started = load("dueDate", false, "started");
        assertEquals(List.of("Weekly safety walk"), names(started));
        assertEquals(50, started.get(0).getProgress());
        assertEquals("Quay", started.get(0).getPrefix());
        assertEquals(List.of("Crane inspection"), names(load("creationDate", true, null)));
    }

    @Test
    public void aReporterSeesOnlyTheAuditsSheTakesPartIn() {
        // Reopening with accountable false leaves only the audit the current user takes part in.
        open(false);
        assertEquals(List.of("Weekly safety walk"), names(load("title", false, null)));
    }

    @Test
    public void textSearchMatchesNameOrShortId() {
        TaskLoader loader = new TaskLoader();
        loader.setSort(new AuditSort(true, "none"));
        loader.setSearchText("drill");
        List<String> found = new ArrayList<>();
        // runTextSearch reads the search text set above instead of running a refresh; "drill"
        // matches one audit by name.
        loader.runTextSearch((rows, error) -> { rows.forEach(a -> found.add(((AuditDocument) a).getName())); return kotlin.Unit.INSTANCE; });
        assertEquals(List.of("Fire drill"), found);
    }

    @Test
    public void archivingMovesTheAuditToTheArchivedList() {
        AuditDocument walk = load("title", false, "started").get(0);
        // toggleArchive writes to the database, so the next loads see the walk leave the open list
        // and join the archived one, in title order.
        walk.toggleArchive(RuntimeEnvironment.getApplication());
        assertEquals(List.of("Fire drill"), names(load("title", false, null)));
        assertEquals(List.of("Crane inspection", "Weekly safety walk"), names(load("title", true, null)));
    }

    @Test
    public void aLinkedTicketListsTheAuditAndItsInformedUntilUnlinked() {
        AuditLinkManager.getInstance().addLink("tkt-101", "aud-201", List.of("carla.jansen@example.com"));
        // The same link is added twice, yet the ticket's audits list holds the id only once.
        AuditLinkManager.getInstance().addLink("tkt-101", "aud-201", List.of("carla.jansen@example.com"));
        assertEquals(List.of("aud-201"), db.getExistingDocument("tkt-101").getProperty("audits"));
        // The informed address passed with the link is added to the ticket's participants after
        // the two already there.
        assertEquals(List.of("ben.smit@example.com", "anna.visser@example.com", "carla.jansen@example.com"),
                AppHelper.getInstance().extractEmails((HashMap<String, Object>) db.getExistingDocument("tkt-101").getProperty("participants")));
        // Removing the link leaves an empty audits list rather than a missing property.
        AuditLinkManager.getInstance().removeLink("tkt-101", "aud-201");
        assertEquals(List.of(), db.getExistingDocument("tkt-101").getProperty("audits"));
    }
}
