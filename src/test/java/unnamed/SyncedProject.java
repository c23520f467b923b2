package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.couchbase.lite.Database;
import com.dradenia.projectdetail.container.EDProjectDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Anna signed in against a fresh stand-in server, with a project's database pulled and selected as the project list leaves it. */
public class SyncedProject {
    public final StandInServer server;
    public final String token;
    public final Database db;
    public final ProjectSync project;

    public SyncedProject(String dbName, String projectId) throws Exception {
        // Every instance starts its own server, and callers must stop it.
        server = serve();
        token = (String) ((HashMap<?, ?>) ServerApiTest.login(CoreChainTest.ANNA, "Harbour-Quay-2024")).get("access_token");
        SessionManager.initialize(RuntimeEnvironment.getApplication()).setEmail(CoreChainTest.ANNA);
        SessionManager.getInstance().setAccessToken(token);
        ServerUrls.accessToken = () -> token;
        // The database is pulled before the project is selected, so screens find the seeded
        // documents.
        db = DocumentRepository.getInstance().openProjectDatabase(dbName, null, true);
        ProjectPullTest.run(db.createPullReplication(new URL(server.url() + "/sync/" + dbName)), Map.of("Authorization", "Bearer " + token));
        project = new ProjectSync(dbName, CoreChainTest.properties(projectId, null));
        project.setDatabase(db);
        AppConfig.getInstance().selectProject(project);
    }

    /** Pushes the database's local changes to the stand-in, as the project's sync does. */
    public void push() throws Exception {
        ProjectPullTest.run(db.createPushReplication(new URL(server.url() + "/sync/" + db.getName())), Map.of("Authorization", "Bearer " + token));
    }

    /** The project screen, opened as the project list opens it: the project's contract known, its name as the session's area. */
    public EDProjectDetailActivity projectScreen() {
        // The contract is set straight on the presenter, so no contract lookup is needed.
        project.getPresenter().contract = "c-north";
        SessionManager.getInstance().setArea(project.getPresenter().getProjectName());
        return Robolectric.buildActivity(EDProjectDetailActivity.class).setup().get();
    }

    /** A stand-in server on a free port, with the app pointed at it. */
    public static StandInServer serve() throws Exception {
        // Port 0 lets the system choose a free port; server.url() reports the port actually used.
        StandInServer server = new StandInServer(0, Paths.get("stubs/standin/seed.json"));
        // Set on every serve, so the most recently started server is the one the app uses.
        System.setProperty("edcontrols.server", server.url());
        return server;
    }

    public static SyncedProject harbour() throws Exception {
        return new SyncedProject("ed_p_harbour", "p-harbour");
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // Waits up to 4000 × 5 ms, about 20 s plus idle time, idling the main looper each round.
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition met on the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** How many documents the seed files (seed.json and the seed-*.json beside it) give a database. */
    public static int seedCount(String dbName) throws Exception {
        int count = 0;
        // Matches seed.json and any seed-<name>.json file.
        for (File f : new File("stubs/standin").listFiles((dir, name) -> name.matches("seed(-.+)?\\.json"))) {
            JsonObject dbs = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject().getAsJsonObject("databases");
            // A file that does not list this database adds nothing to the count.
            if (dbs != null && dbs.has(dbName)) count += dbs.getAsJsonArray(dbName).size();
        }
        return count;
    }
}
