package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.couchbase.lite.Database;
import com.dradenia.model.ticket.EDTicketInfo;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

/** The project chain: a synced project's views as the list screens read them, and the storage check before a sync. */
@RunWith(RobolectricTestRunner.class)
public class CoreChainTest {
    static final String ANNA = "anna.visser@example.com";
    Database db;

    @Before
    public void openProject() throws Exception {
        // The session email is set first; the view keys checked below begin with this address.
        SessionManager.initialize(RuntimeEnvironment.getApplication()).setEmail(ANNA);
        db = new Manager(new CouchbaseContext(RuntimeEnvironment.getApplication()), null).getDatabase("ed_p_core");
        db.getDocument("p1").putProperties(new HashMap<>(Map.of("type", "IB.EdBundle.Document.Project")));
        // Map m2 belongs to group g2, which the archived ticket's view value later reports as its
        // group.
        db.getDocument("m2").putProperties(new HashMap<>(Map.of("type", "IB.EdBundle.Document.Map", "groupId", "g2")));
        ProjectSync project = new ProjectSync("ed_p_core", properties("p1", null));
        project.setDatabase(db);
        AppConfig.getInstance().selectProject(project);
        // t1 and t2 sit on the geomap map and t3 on m2. By last-modified date t2 is the newest,
        // then t3, then t1.
        ticket("t1", "2026-11-01", "EDGeomapMapID");
        ticket("t2", "2026-11-03", "EDGeomapMapID");
        ticket("t3", "2026-11-02", "m2");
    }

    /**
     * Builds project properties with accountable off and reporter on. The remote link is put in
     * only when one is given, so null leaves the key out.
     */
    static HashMap<String, Object> properties(String projectId, String remoteLink) {
        HashMap<String, Object> p = new HashMap<>(Map.of("projectName", "Core", "geomap", false, "projectId", projectId,
                "roles", new HashMap<>(Map.of("accountable", false, "reporter", true))));
        if (remoteLink != null) p.put("remoteLink", remoteLink);
        return p;
    }

    /** Saves a ticket as the new-ticket screen does, through the app's document builder. */
    void ticket(String id, String lastModified, String map) throws Exception {
        // Fills the ticket info with a title, status, responsible user, creation and last-modified
        // dates, an empty due date, the given map and a zoom level.
        EDTicketInfo info = new EDTicketInfo();
        info.setTicketTitle("T " + id);
        info.setTicketStatusIcon("Started");
        info.setTicketResponsibleEmailId(ANNA);
        info.setTicketCreationDate("2026-10-01");
        info.setTicketLastModifiedDate(lastModified);
        info.setTicketDueDate("");
        info.setTicketMapID(map);
        info.setMapZoomLevel("3");
        // The base document supplies type, project, map and an empty timeline; the builder merges
        // in the info's fields before the document is saved under the id.
        Map<String, Object> doc = new HashMap<>(Map.of("type", "IB.EdBundle.Document.Ticket", "project", "p1", "map", map, "timeline", new ArrayList<>()));
        db.getDocument(id).putProperties(TicketDocumentBuilder.getInstance().buildDocument(doc, info));
    }

    /**
     * Queries a view of the ed design document newest first. With descending order the start key
     * is the high end, so callers pass a key ending in an empty map. In Couchbase key collation
     * that sorts after any string. The bare prefix serves as the end key.
     */
    List<QueryRow> rows(String view, Object start, Object end) throws Exception {
        Query query = db.getView("ed/" + view).createQuery();
        query.setDescending(true);
        query.setStartKey(start);
        query.setEndKey(end);
        List<QueryRow> rows = new ArrayList<>();
        query.run().forEach(rows::add);
        return rows;
    }

    @Test
    public void archivedTicketLeavesTheActiveListWhichStaysNewestFirst() throws Exception {
        TicketRecord record = new TicketRecord("t3");
        record.loadFromDocument();
        // Archiving t3 returns true and, as the archived query shows, moves it under the archived
        // key.
        assertTrue(TicketRepository.getInstance().toggleArchive(record, "1"));

        // The active range runs from [ANNA, unarchived, {}] down to [ANNA, unarchived], which
        // gives t2 then t1; the key's third element is the last-modified date.
        List<QueryRow> active = rows("TicketsPerProjectPagination", Arrays.asList(ANNA, "unarchived", Map.of()), Arrays.asList(ANNA, "unarchived"));
        assertEquals(Arrays.asList("t2", "t1"), Arrays.asList(active.get(0).getSourceDocumentId(), active.get(1).getSourceDocumentId()));
        assertEquals(Arrays.asList(ANNA, "unarchived", "2026-11-03"), active.get(0).getKey());
        // The value holds group, map, lower-case status and the user's email twice. A ticket on
        // the geomap map reports EDGeomapGroupID as its group.
        assertEquals(Arrays.asList("EDGeomapGroupID", "EDGeomapMapID", "started", ANNA, ANNA), active.get(0).getValue());
        List<QueryRow> archived = rows("TicketsPerProjectPagination", Arrays.asList(ANNA, "archived", Map.of()), Arrays.asList(ANNA, "archived"));
        assertEquals("t3", archived.get(0).getSourceDocumentId());
        // t3's map m2 resolves to group g2 from the map document.
        assertEquals("g2", ((List<?>) archived.get(0).getValue()).get(0));
        // Archiving also writes the current user as last modifier inside the ticket's content.
        assertEquals(ANNA, ((Map<?, ?>) ((Map<?, ?>) db.getExistingDocument("t3").getProperty("content")).get("lastmodifier")).get("email"));
    }

    @Test
    public void openTicketCountPerMapIsReduced() throws Exception {
        Query query = db.getView("ed/countOfOpenTicketPerProjectMap").createQuery();
        // Group level 3 reduces over the first three key elements, the third being the map id.
        // That gives two open tickets on the geomap map and one on m2.
        query.setGroupLevel(3);
        List<String> counts = new ArrayList<>();
        // The reduced value is parsed as a double, so the check holds whatever number type the
        // reduce returns.
        query.run().forEach(r -> counts.add(((List<?>) r.getKey()).get(2) + "=" + Double.parseDouble(r.getValue().toString())));
        assertEquals(Arrays.asList("EDGeomapMapID=2.0", "m2=1.0"), counts);
    }

    @Test
    public void syncIsRefusedWhenTheDiskIsSmallerThanTheDatabase() throws Exception {
        StandInServer server = new StandInServer(0, Paths.get("stubs/standin/seed.json"));
        try {
            System.setProperty("edcontrols.server", server.url());
            String token = (String) ((HashMap<?, ?>) ServerApiTest.login(ANNA, "Harbour-Quay-2024")).get("access_token");
            ServerUrls.accessToken = () -> token;
            ProjectSync harbour = new ProjectSync("ed_p_harbour", properties("p-harbour", server.url() + "/sync/ed_p_harbour"));
            // Registers 100 blocks with none free on both data and external storage, so the check
            // answers with the not-enough-space message. Below, with all 100000 blocks free and
            // available, it answers null.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
            assertEquals(RuntimeEnvironment.getApplication().getString(com.dradenia.edcontrols.R.string.m_wrn_not_enough_space), check(harbour));
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
            assertNull(check(harbour));
        } finally {
            server.stop();
        }
    }

    /**
     * Waits for the storage check's callback by idling the main looper and sleeping 5 ms per
     * round, for up to 1000 rounds. It returns the error string, or null when there is room.
     */
    static String check(ProjectSync project) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        // A one-element array lets the lambda set the done flag, since a captured local variable
        // cannot be reassigned.
        boolean[] done = {false};
        SessionManager.getInstance().checkStorageSpace(project, error -> { result.set(error); done[0] = true; });
        for (int i = 0; i < 1000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer", done[0]);
        return result.get();
    }
}
