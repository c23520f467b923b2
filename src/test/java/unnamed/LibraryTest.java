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
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.projectdetail.edlibrary.EDFileSearchActivity;
import com.dradenia.projectdetail.edlibrary.EDFileViewActivity;
import com.dradenia.projectdetail.edlibrary.EDLibraryFileGroupFragment;
import com.dradenia.projectdetail.edlibrary.EDLibraryFileListFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The library of the synced harbour project, from its fragment. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    SyncedProject synced;
    FragmentActivity activity;

    @Before
    public void syncHarbour() throws Exception {
        synced = SyncedProject.harbour();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    EDLibraryFileGroupFragment library() throws InterruptedException {
        EDLibraryFileGroupFragment fragment = new EDLibraryFileGroupFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SyncedProject.until(() -> fragment.getAdapter() != null);
        return fragment;
    }

    static EDLibraryFileListFragment list(EDLibraryFileGroupFragment fragment, int position) {
        fragment.onGroupSelected("", position);
        shadowOf(Looper.getMainLooper()).idle();
        return (EDLibraryFileListFragment) fragment.getCallback();
    }

    /** The viewer as a tap on the file's row in the list starts it. */
    EDFileViewActivity view(EDLibraryFileListFragment list, String fileName) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            DocumentItem d = list.getAdapter().getDocuments().get(i);
            if (d.getFileName().equals(fileName)) list.openOrDownload(fileName, i, d.getUrlArray(), d.getName(), d.getMimeType(),
                    d.getPathArray(), String.valueOf(d.getSize()), "true", d.getProjectId());
        }
        return Robolectric.buildActivity(EDFileViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The offline marks of the selected group's rows, by file name. */
    static Map<String, Integer> errorMarks(EDLibraryFileGroupFragment fragment, int position) {
        DocumentListAdapter adapter = list(fragment, position).getAdapter();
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
        SyncedProject.until(() -> new File(downloads, "v-ms-1.pdf").length() > 0 && new File(downloads, "v-sp-1.txt").length() > 0);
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
        SyncedProject.until(() -> search.getSearchAdapter().getItemCount() == 2);

        search.downloadFile("f-safety-plan", "v-sp-1", "Safety plan.txt", 0, 41, true);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "v-sp-1.txt");
        SyncedProject.until(() -> copy.length() == 41);
        search.deleteFile(copy, 0);
        assertEquals(false, copy.exists());
    }

    @Test
    public void aDownloadedTiffIsShownConvertedToPng() throws Exception {
        EDLibraryFileGroupFragment fragment = library();
        fragment.downloadGroupFile("g-drawings");
        File tiff = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "v-pp-1.tiff");
        SyncedProject.until(() -> tiff.length() == 123);
        EDFileViewActivity viewer = view(list(fragment, 0), "Pile plan.tiff");
        SyncedProject.until(() -> viewer.findViewById(R.id.layout_waiting_screen).getVisibility() == View.GONE);
        assertTrue(new File(viewer.getExternalFilesDir(null), "v-pp-1.png").length() > 0);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageview_file).getVisibility());
    }

    @Test
    public void theDetailsListTheFilesVersionsNewestFirst() throws Exception {
        EDFileViewActivity viewer = view(list(library(), 0), "Quay section.txt");
        viewer.getTimer().cancel();
        viewer.showBottomSheet();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView history = viewer.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.file_details_history);
        VersionHistoryAdapter adapter = (VersionHistoryAdapter) history.getAdapter();
        assertEquals(2, adapter.getItemCount());
        VersionHistoryAdapter.VersionViewHolder row = adapter.onCreateViewHolder(new FrameLayout(viewer), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Uploaded", row.getActionView().getText().toString());
        assertEquals("Quay section.txt", row.getVersionDetailsView().getText().toString());
    }
}
