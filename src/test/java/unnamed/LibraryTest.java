package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.couchbase.lite.Database;
import com.couchbase.lite.replicator.Replication;
import com.dradenia.projectdetail.edlibrary.EDLibraryFileGroupFragment;

import java.io.File;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The library of the synced harbour project, from its fragment. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    StandInServer server;
    FragmentActivity activity;

    @Before
    public void syncHarbour() throws Exception {
        server = new StandInServer(0, Paths.get("stubs/standin/seed.json"));
        System.setProperty("edcontrols.server", server.url());
        String token = (String) ((HashMap<?, ?>) ServerApiTest.login(CoreChainTest.ANNA, "Harbour-Quay-2024")).get("access_token");
        SessionManager.initialize(RuntimeEnvironment.getApplication()).setEmail(CoreChainTest.ANNA);
        SessionManager.getInstance().setAccessToken(token);
        Database db = DocumentRepository.getInstance().openProjectDatabase("ed_p_harbour", null, true);
        Replication pull = db.createPullReplication(new URL(server.url() + "/sync/ed_p_harbour"));
        ProjectPullTest.run(pull, Map.of("Authorization", "Bearer " + token));
        db.getDocument("p-harbour").putProperties(new HashMap<>(Map.of("type", "IB.EdBundle.Document.Project")));
        ProjectSync project = new ProjectSync("ed_p_harbour", CoreChainTest.properties("p-harbour", null));
        project.setDatabase(db);
        AppConfig.getInstance().selectProject(project);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void groupsAreListedAndAGroupDownloadsItsFilesByVersion() throws Exception {
        EDLibraryFileGroupFragment fragment = new EDLibraryFileGroupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        until(() -> fragment.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (FileItem group : fragment.getAdapter().getItems()) names.add(group.getGroupName() + ":" + group.getFiles().size());
        assertEquals(List.of("Drawings:2", "Photos:1", "Safety:2"), names);

        fragment.downloadGroupFile("g-safety");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        until(() -> new File(downloads, "v-ms-1.pdf").length() > 0 && new File(downloads, "v-sp-1.txt").length() > 0);
        assertTrue(new File(downloads, "v-ms-1.pdf").exists());
        assertEquals(false, new File(downloads, "v-pp-1.tiff").exists());
    }
}
