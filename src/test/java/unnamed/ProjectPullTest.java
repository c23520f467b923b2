/*
 * Checks that a project's database pulls every seeded document from the remoteLink found in the
 * signed-in user's document, that a local edit pushed back reaches the server, and that a pull
 * without a token fails with a 401 its listeners hear. Both tests share one StandInServer, started
 * before the class and stopped after it, so the first test's push changes the data the server
 * holds from then on. Replications go through run(), which adds headers, starts the replication
 * and waits a bounded time for it to stop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.replicator.Replication;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A project's database pulled from, and pushed to, the remoteLink the user document gives it. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPullTest {
    static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = SyncedProject.serve();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Waits at most 500 rounds of 10 ms, about five seconds, and then returns even if the
     * replication is still running, so the checks that follow can see a partial result. A null
     * map, as the second test passes, sends no Authorization header.
     */
    static void run(Replication replication, Map<String, Object> headers) throws InterruptedException {
        replication.setHeaders(headers);
        replication.start();
        for (int i = 0; i < 500 && replication.isRunning(); i++) Thread.sleep(10);
    }

    /**
     * Each call makes a new Manager over the Robolectric application, and the name picks the
     * database, so two names give two separate local copies.
     */
    Database open(String name) throws Exception {
        return new Manager(new CouchbaseContext(RuntimeEnvironment.getApplication()), null).getDatabase(name);
    }

    @Test
    public void theProjectsDocumentsComeDownAndLocalChangesGoUp() throws Exception {
        // login returns a HashMap only on success; on failure it returns a String and this cast
        // throws.
        String token = (String) ((HashMap<?, ?>) ServerApiTest.login("anna.visser@example.com", "Harbour-Quay-2024")).get("access_token");
        ServerUrls.accessToken = () -> token;
        AtomicReference<Object> userDoc = new AtomicReference<>();
        ApiClient.getInstance().fetchUserDoc(RuntimeEnvironment.getApplication(), ServerApiTest.into(userDoc));
        // Walks the user document: its projects map, then this project's entry, which carries both
        // remoteLink and dbName.
        Map<?, ?> project = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) ServerApiTest.await(userDoc)).get("projects")).get("Harbour Quay");
        URL remote = new URL((String) project.get("remoteLink"));
        Map<String, Object> auth = Map.of("Authorization", "Bearer " + token);

        Database db = open((String) project.get("dbName"));
        Replication pull = db.createPullReplication(remote);
        run(pull, auth);
        assertNull(pull.getLastError());
        // The expected count is summed over every seed file for this database, so adding seed
        // documents does not break the test.
        assertEquals(SyncedProject.seedCount("ed_p_harbour"), pull.getCompletedChangesCount());
        assertEquals("Loose railing", ((Map<?, ?>) db.getExistingDocument("tkt-101").getProperty("content")).get("title"));

        // Copies all current properties, _rev included, so putProperties saves a new revision of
        // the document rather than failing as a conflict.
        Map<String, Object> changed = new HashMap<>(db.getDocument("tkt-103").getProperties());
        changed.put("archived", "2026-12-01");
        db.getDocument("tkt-103").putProperties(changed);
        run(db.createPushReplication(remote), auth);
        // A second, fresh database pulls from the same remote; finding the new value there proves
        // the push reached the server.
        Database other = open("ed_p_harbour_copy");
        run(other.createPullReplication(remote), auth);
        assertEquals("2026-12-01", other.getExistingDocument("tkt-103").getProperty("archived"));
    }

    @Test
    public void withoutATokenThePullStopsWithTheErrorItsListenersAreTold() throws Exception {
        Replication pull = open("ed_p_school").createPullReplication(new URL(server.url() + "/sync/ed_p_school"));
        AtomicReference<String> told = new AtomicReference<>();
        pull.addChangeListener(new Replication.ChangeListener() {
            public void changed(Replication.ChangeEvent event) { }
            public void errorEvent(String errorMessage) { told.set(errorMessage); }
        });
        run(pull, null);
        // The failure message is the reported text itself; if no error was reported, told.get() is
        // null and contains throws.
        assertTrue(told.get(), told.get().contains("401"));
        assertEquals(0, pull.getCompletedChangesCount());
    }
}
