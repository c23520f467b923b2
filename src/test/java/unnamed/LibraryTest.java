/*
 * Exercises the project library under Robolectric. An EDLibraryFileGroupFragment is hosted in a
 * bare FragmentActivity over the synced harbour project, with each test getting a fresh sync and
 * its server stopped afterwards. A group is opened with onGroupSelected followed by a main-looper
 * drain, after which the group fragment's callback is that group's EDLibraryFileListFragment.
 * Files are downloaded to and removed from the public Downloads folder. Viewers, search and web
 * screens are built from the intent the previous screen started, so each step needs the previous
 * one to have started it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.project.ProjectListActivity;
import com.dradenia.projectdetail.edlibrary.EDFileSearchActivity;
import com.dradenia.projectdetail.edlibrary.EDFileViewActivity;
import com.dradenia.projectdetail.edlibrary.EDLibraryFileGroupFragment;
import com.dradenia.projectdetail.edlibrary.EDLibraryFileListFragment;
import com.dradenia.projectdetail.edlibrary.WebViewActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;


/** The library of the synced harbour project, from its fragment: groups, files, viewers, and the list's sort and filter dialog. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    SyncedProject synced;
    FragmentActivity activity;

    @Before
    public void syncHarbour() throws Exception {
        synced = SyncedProject.harbour();
        // A plain FragmentActivity hosts the library, so no project screen is built for these
        // tests.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    EDLibraryFileGroupFragment library() throws InterruptedException {
        EDLibraryFileGroupFragment fragment = new EDLibraryFileGroupFragment();
        // commitNow adds the fragment into the activity's content view and creates that view
        // immediately. The wait then holds until the adapter is set, once the groups have loaded.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SyncedProject.until(() -> fragment.getAdapter() != null);
        return fragment;
    }

    static EDLibraryFileListFragment list(EDLibraryFileGroupFragment fragment, int position) {
        // Selects by position with an empty group id. The looper drain lets the list fragment be
        // created before the callback is read and cast.
        fragment.onGroupSelected("", position);
        shadowOf(Looper.getMainLooper()).idle();
        return (EDLibraryFileListFragment) fragment.getCallback();
    }

    /** The viewer as a tap on the file's row in the list starts it. */
    EDFileViewActivity view(EDLibraryFileListFragment list, String fileName) {
        // Calls openOrDownload for each document whose file name matches, passing that document's
        // fields. A name with no match starts nothing, so there is no intent to build the viewer
        // from.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            DocumentItem d = list.getAdapter().getDocuments().get(i);
            if (d.getFileName().equals(fileName)) list.openOrDownload(fileName, i, d.getUrlArray(), d.getName(), d.getMimeType(),
                    d.getPathArray(), String.valueOf(d.getSize()), "true", d.getProjectId());
        }
        return Robolectric.buildActivity(EDFileViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The offline marks of the selected group's rows, by file name. */
    static Map<String, Integer> errorMarks(EDLibraryFileGroupFragment fragment, int position) {
        // Each row is created against a throwaway FrameLayout and bound directly, so every item is
        // bound whatever the screen height.
        DocumentListAdapter adapter = list(fragment, position).getAdapter();
        Map<String, Integer> marks = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DocumentListAdapter.DocumentViewHolder row = adapter.onCreateViewHolder(new FrameLayout(fragment.requireContext()), 0);
            adapter.onBindViewHolder(row, i);
            // Stores documentError's visibility under the file name. A repeated file name keeps
            // the last row's value.
            marks.put(adapter.getDocuments().get(i).getFileName(), row.documentError.getVisibility());
        }
        return marks;
    }

    @Test
    public void aFileNamedWithoutAnExtensionIsListed() throws Exception {
        // Position 2 is Safety, since groups are listed as Drawings, Photos, Safety.
        DocumentListAdapter adapter = list(library(), 2).getAdapter();
        // Appends a document named README with no dot and then binds the last position. Its title
        // must show the name unchanged.
        adapter.getDocuments().add(new DocumentItem("v-rm-1", "README", 12L, new java.util.Date(), CoreChainTest.ANNA,
                "text/plain", null, null, "p-harbour", "f-readme", List.of(), false));
        DocumentListAdapter.DocumentViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, adapter.getItemCount() - 1);
        assertEquals("README", row.DocumentTitle.getText().toString());
    }

    @Test
    public void groupsAreListedAndAGroupIsDownloadedByVersionAndRemoved() throws Exception {
        EDLibraryFileGroupFragment fragment = library();
        List<String> names = new ArrayList<>();
        // Each entry is the group name and its file count, in adapter order.
        for (FileItem group : fragment.getAdapter().getItems()) names.add(group.getGroupName() + ":" + group.getFiles().size());
        assertEquals(List.of("Drawings:3", "Photos:1", "Safety:2"), names);

        fragment.downloadGroupFile("g-safety");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Waits until both Safety files have content. v-pp-1.tiff belongs to Drawings and must not
        // have been written.
        SyncedProject.until(() -> new File(downloads, "v-ms-1.pdf").length() > 0 && new File(downloads, "v-sp-1.txt").length() > 0);
        assertTrue(new File(downloads, "v-ms-1.pdf").exists());
        assertEquals(false, new File(downloads, "v-pp-1.tiff").exists());

        // Selecting Safety at position 2 makes its list fragment the callback. A remove update for
        // g-safety must delete both copies before the next line, with no waiting.
        fragment.onGroupSelected("g-safety", 2);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.getCallback().onGroupUpdated("g-safety", "remove");
        assertEquals(false, new File(downloads, "v-ms-1.pdf").exists() || new File(downloads, "v-sp-1.txt").exists());
    }

    @Test
    public void aGroupsFilesShowWhichAreOffline() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The Downloads directory is created first, since it may not exist yet when the files are
        // written.
        downloads.mkdirs();
        Files.writeString(new File(downloads, "v-sp-1.txt").toPath(), "Safety plan: harness required above 2.5 m");
        Files.writeString(new File(downloads, "v-ms-1.pdf").toPath(), "%PDF-1.4 cut short");
        // Safety plan.txt holds plain text and shows no mark. Method statement.pdf holds only a
        // cut-short PDF header and shows its mark.
        assertEquals(Map.of("Safety plan.txt", View.GONE, "Method statement.pdf", View.VISIBLE), errorMarks(library(), 2));
    }

    @Test
    public void aSearchFindsFilesOfAllGroupsWhichDownloadAndDelete() throws Exception {
        EDLibraryFileGroupFragment fragment = library();
        // A group's list fragment is opened first, because the search is started from it.
        fragment.onGroupSelected("", 2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EDLibraryFileListFragment) fragment.getCallback()).openSearch();
        EDFileSearchActivity search = Robolectric.buildActivity(EDFileSearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView field = search.findViewById(R.id.fragment_file_search_editText);
        field.setText("PLAN");
        // The upper-case query PLAN must match two files across the groups.
        search.onEditorAction(field, EditorInfo.IME_ACTION_SEARCH, null);
        SyncedProject.until(() -> search.getSearchAdapter().getItemCount() == 2);

        // 41 is passed as the size, and the wait requires the copy to reach exactly 41 bytes.
        search.downloadFile("f-safety-plan", "v-sp-1", "Safety plan.txt", 0, 41, true);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "v-sp-1.txt");
        SyncedProject.until(() -> copy.length() == 41);
        // The copy must be gone immediately after deleteFile returns.
        search.deleteFile(copy, 0);
        assertEquals(false, copy.exists());
    }

    @Test
    public void aDownloadedTiffIsShownConvertedToPng() throws Exception {
        EDLibraryFileGroupFragment fragment = library();
        fragment.downloadGroupFile("g-drawings");
        File tiff = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "v-pp-1.tiff");
        // Waits for the Drawings tiff to reach its full 123 bytes before the viewer opens it.
        SyncedProject.until(() -> tiff.length() == 123);
        EDFileViewActivity viewer = view(list(fragment, 0), "Pile plan.tiff");
        SyncedProject.until(() -> viewer.findViewById(R.id.layout_waiting_screen).getVisibility() == View.GONE);
        // Once the waiting screen is gone, a converted PNG named after the version id must exist
        // in the app's external files directory, and the image view must be shown.
        assertTrue(new File(viewer.getExternalFilesDir(null), "v-pp-1.png").length() > 0);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageview_file).getVisibility());
    }

    @Test
    public void aTiffThatDoesNotConvertShowsNoPicture() throws Exception {
        File tiff = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "v-pp-1.tiff");
        tiff.getParentFile().mkdirs();
        // The tiff's file is written beforehand as 123 zero bytes, so the viewer opens a file that
        // does not convert.
        Files.write(tiff.toPath(), new byte[123]);
        EDFileViewActivity viewer = view(list(library(), 0), "Pile plan.tiff");
        SyncedProject.until(() -> viewer.findViewById(R.id.layout_waiting_screen).getVisibility() == View.GONE);
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_image_video).getVisibility());
    }

    @Test
    public void theDetailsSheetIsBackWhenTheViewerIsRecreated() throws Exception {
        EDFileViewActivity first = view(list(library(), 0), "Quay section.txt");
        // Cancels the first viewer's timer. The second viewer is built from the same intent
        // through a controller that can recreate it.
        first.getTimer().cancel();
        org.robolectric.android.controller.ActivityController<EDFileViewActivity> viewer =
                Robolectric.buildActivity(EDFileViewActivity.class, first.getIntent()).setup();
        viewer.get().showBottomSheet();
        shadowOf(Looper.getMainLooper()).idle();
        // After the sheet has been shown and the activity recreated, the first fragment of the new
        // instance must hold the history list, with both versions.
        viewer.recreate();
        RecyclerView history = viewer.get().getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.file_details_history);
        assertEquals(2, history.getAdapter().getItemCount());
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
        // Row 0 is bound directly. For the newest version it must read Uploaded and the file name.
        adapter.onBindViewHolder(row, 0);
        assertEquals("Uploaded", row.getActionView().getText().toString());
        assertEquals("Quay section.txt", row.getVersionDetailsView().getText().toString());
    }

    @Test
    public void aFileOfAProjectOpenedFromTheListDownloadsFromItsRow() throws Exception {
        SessionManager.getInstance().setSyncState(1);
        // Registers 100000 total, free and available blocks for the data directory before the
        // project list starts.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ProjectListActivity projects = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        SyncedProject.until(() -> AppConfig.getInstance().findPendingProject("Harbour Quay") != null);
        ProjectSync project = AppConfig.getInstance().findPendingProject("Harbour Quay");
        // Starts the download at the project's index in the list fragment's items, then waits for
        // state 2.
        projects.onDownloadClick(project, projects.fragment.getItems().indexOf(project), null);
        SyncedProject.until(() -> project.getState() == 2);
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(Map.of("p-harbour", "lic-1")));
        SyncedProject.until(() -> { // a project still syncing asks to wait: the tap is repeated until it opens
            projects.openProject(0, project, null);
            return AppConfig.getInstance().getCurrentProject() == project;
        });
        // Position 1 is the Photos group.
        EDLibraryFileListFragment list = list(library(), 1);
        RecyclerView rows = list.requireView().findViewById(R.id.library_file_list);
        // measure(0, 0) passes UNSPECIFIED specs, and the explicit layout to 1000 by 2000 px then
        // creates the visible rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // The txtDelete control on the first row is clicked. Afterwards v-ph-1.png must reach 70
        // bytes and the row's progress must be back to 0.
        rows.getChildAt(0).findViewById(R.id.txtDelete).performClick();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "v-ph-1.png");
        SyncedProject.until(() -> copy.length() == 70 && list.getAdapter().getDocuments().get(0).getProgress() == 0);
    }

    /** The list's sort and filter dialog, opened by its button. */
    static Dialog sortDialog(EDLibraryFileListFragment list) {
        list.requireView().findViewById(R.id.library_file_sort).performClick();
        // The dialog is read as the latest one shown right after the click.
        return ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog dialog, int... ids) {
        for (int id : ids) {
            // The looper is drained after each click, so whatever a click changes in the dialog is
            // in place before the next id is looked up.
            dialog.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<String> listed(EDLibraryFileListFragment list) {
        List<String> names = new ArrayList<>();
        // File names in adapter order, which reflects the filter and sort the dialog applied.
        for (DocumentItem d : list.getAdapter().getDocuments()) names.add(d.getFileName());
        return names;
    }

    @Test
    public void theFirstDatePickedFiltersTheListByThatDay() throws Exception {
        EDLibraryFileListFragment list = list(library(), 0);
        Dialog dialog = sortDialog(list);
        tap(dialog, R.id.file_sorting_dialog_select_date_textView);
        // Before any pick, the begin field shows the text Begin.
        assertEquals("Begin", ((TextView) dialog.findViewById(R.id.modification_date_begin_textView)).getText().toString());
        tap(dialog, R.id.modification_date_begin_layout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month. The positive button then sets the begin date on the
        // sort dialog.
        picker.updateDate(2026, 11, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The close-or-apply control is tapped twice with a drain between. Only Quay section.txt
        // of the three files then remains.
        tap(dialog, R.id.file_sorting_dialog_closeOrApply_textView, R.id.file_sorting_dialog_closeOrApply_textView);
        assertEquals(List.of("Quay section.txt"), listed(list));
    }

    @Test
    public void theTagPanelsClearTakesTheTagsOffTheFilter() throws Exception {
        EDLibraryFileListFragment list = list(library(), 0);
        Dialog dialog = sortDialog(list);
        tap(dialog, R.id.file_sorting_dialog_tag_textView);
        RecyclerView tags = dialog.findViewById(R.id.fileSort_tags_recyclerView);
        // Measured with UNSPECIFIED specs and laid out so that the first tag row exists as a
        // child.
        tags.measure(0, 0);
        tags.layout(0, 0, 1000, 2000);
        tags.getChildAt(0).findViewById(R.id.file_tag_checkBox).performClick();
        tap(dialog, R.id.file_sorting_dialog_closeOrApply_textView, R.id.file_sorting_dialog_closeOrApply_textView);
        // Checking the first tag leaves only Pile plan.tiff.
        assertEquals(List.of("Pile plan.tiff"), listed(list));
        // Reopens the dialog, clears the tags and applies twice. All three Drawings files come
        // back.
        tap(sortDialog(list), R.id.file_sorting_dialog_tag_textView, R.id.file_sorting_dialog_clear_textView,
                R.id.file_sorting_dialog_closeOrApply_textView, R.id.file_sorting_dialog_closeOrApply_textView);
        assertEquals(3, listed(list).size());
    }

    @Test
    public void theLastModifierChoiceListsWhoLastChangedTheFiles() throws Exception {
        Spinner modifiers = sortDialog(list(library(), 0)).findViewById(R.id.file_sorting_dialog_lastModifier_spinner);
        // The spinner has two entries, and the one at index 1 is ANNA.
        assertEquals(2, modifiers.getAdapter().getCount());
        assertEquals(CoreChainTest.ANNA, modifiers.getAdapter().getItem(1));
    }

    @Test
    public void anIfcFileOpensTheServersViewerPageNamingIt() throws Exception {
        // Sync state 1 is set before the IFC file's viewer is opened.
        SessionManager.getInstance().setSyncState(1);
        EDFileViewActivity viewer = view(list(library(), 0), "Quay model.ifc");
        viewer.findViewById(R.id.docfile_uploaded).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        ShadowWebView page = shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0));
        // The page's last loaded URL is fetched with the same extra headers the WebView was given.
        // The body must contain the file name.
        HttpURLConnection get = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        page.getLastAdditionalHttpHeaders().forEach(get::setRequestProperty);
        assertTrue(new String(get.getInputStream().readAllBytes()).contains("Quay model.ifc"));
    }
}
