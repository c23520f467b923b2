package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.couchbase.lite.Database;
import com.couchbase.lite.replicator.Replication;
import com.dradenia.edcontrols.R;
import com.dradenia.projectdetail.edlibrary.EDFileSearchActivity;
import com.dradenia.projectdetail.edlibrary.EDLibraryFileGroupFragment;
import com.dradenia.projectdetail.edlibrary.EDLibraryFileListFragment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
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
        if (db.getExistingDocument("p-harbour") == null) db.getDocument("p-harbour").putProperties(new HashMap<>(Map.of("type", "IB.EdBundle.Document.Project")));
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

    EDLibraryFileGroupFragment library() throws InterruptedException {
        EDLibraryFileGroupFragment fragment = new EDLibraryFileGroupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        until(() -> fragment.getAdapter() != null);
        return fragment;
    }

    /** The offline marks of the selected group's rows, by file name. */
    static Map<String, Integer> errorMarks(EDLibraryFileGroupFragment fragment, int position) {
        fragment.onGroupSelected("", position);
        shadowOf(Looper.getMainLooper()).idle();
        DocumentListAdapter adapter = ((EDLibraryFileListFragment) fragment.getCallback()).getAdapter();
        Map<String, Integer> marks = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DocumentListAdapter.DocumentViewHolder row = adapter.onCreateViewHolder(new FrameLayout(fragment.requireContext()), 0);
            adapter.onBindViewHolder(row, i);
            marks.put(adapter.getDocuments().get(i).getFileName(), row.documentError.getVisibility());
        }
        return marks;
    }

    @Test
    public void groupsAreListedAndAGroupIsDownloadedByVersionAndRemoved() throws Exception {
        EDLibraryFileGroupFragment fragment = library();
        List<String> names = new ArrayList<>();
        for (FileItem group : fragment.getAdapter().getItems()) names.add(group.getGroupName() + ":" + group.getFiles().size());
        assertEquals(List.of("Drawings:2", "Photos:1", "Safety:2"), names);

        fragment.downloadGroupFile("g-safety");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        until(() -> new File(downloads, "v-ms-1.pdf").length() > 0 && new File(downloads, "v-sp-1.txt").length() > 0);
        assertTrue(new File(downloads, "v-ms-1.pdf").exists());
        assertEquals(false, new File(downloads, "v-pp-1.tiff").exists());

        fragment.onGroupSelected("g-safety", 2);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.getCallback().onGroupUpdated("g-safety", "remove");
        assertEquals(false, new File(downloads, "v-ms-1.pdf").exists() || new File(downloads, "v-sp-1.txt").exists());
    }

    @Test
    public void aGroupsFilesShowWhichAreOffline() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.writeString(new File(downloads, "v-sp-1.txt").toPath(), "Safety plan: harness required above 2.5 m");
        Files.writeString(new File(downloads, "v-ms-1.pdf").toPath(), "%PDF-1.4 cut short");
        assertEquals(Map.of("Safety plan.txt", View.GONE, "Method statement.pdf", View.VISIBLE), errorMarks(library(), 2));
    }

    @Test
    public void aSearchFindsFilesOfAllGroupsWhichDownloadAndDelete() throws Exception {
        EDLibraryFileGroupFragment fragment = library();
        fragment.onGroupSelected("", 2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EDLibraryFileListFragment) fragment.getCallback()).openSearch();
        EDFileSearchActivity search = Robolectric.buildActivity(EDFileSearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView field = search.findViewById(R.id.fragment_file_search_editText);
        field.setText("PLAN");
        search.onEditorAction(field, EditorInfo.IME_ACTION_SEARCH, null);
        until(() -> search.getSearchAdapter().getItemCount() == 2);

        search.downloadFile("f-safety-plan", "v-sp-1", "Safety plan.txt", 0, 41, true);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "v-sp-1.txt");
        until(() -> copy.length() == 41);
        search.deleteFile(copy, 0);
        assertEquals(false, copy.exists());
    }
}
