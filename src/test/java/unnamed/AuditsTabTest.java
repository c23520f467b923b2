/*
 * Drives the project screen's audits tab under Robolectric against the harbour project and its
 * server: browsing, sorting, filtering by template, search, paging, area and object audit creation
 * with a photo, discarding, and linking maps and tickets. Before each test, open grants the
 * accountable role and stores an audits-enabled contract and a claimed licence. It then builds the
 * screen and waits for the total-count label before it selects the audits tab. Activities that the
 * app starts are built by hand from each shadow's next started intent, and their results are
 * handed back with receiveResult in the order the real flow returns them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.dradenia.camera.CustomCameraActivity;
import com.dradenia.auditgroup.EDAuditTemplateGroupFragment;
import com.dradenia.edcontrols.R;
import com.dradenia.projectdetail.audit.EDAuditContainerFragment;
import com.dradenia.projectdetail.audit.EDAuditSearchActivity;
import com.dradenia.projectdetail.auditdetail.EDAreaAuditTicketActivity;
import com.dradenia.projectdetail.auditdetail.EDAuditDetailActivity;
import com.dradenia.projectdetail.auditdetail.EDAuditMapSelectionActivity;
import com.dradenia.projectdetail.auditdetail.EDObjectSelectionActivity;
import com.dradenia.projectdetail.auditdetail.EDQuestionMapNavigationActivity;
import com.dradenia.projectdetail.container.EDProjectDetailActivity;
import com.dradenia.projectdetail.ticket.EDTicketContainerFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The audits tab of the synced harbour project: browse (sorted, by the left panel's templates; a big project's pages), search, create area (a photo on a question) and object audits, link maps and tickets. */
@RunWith(RobolectricTestRunner.class)
public class AuditsTabTest {
    /**
     * Replaced by each call to open, so stop always shuts down the server of the most recently
     * opened project.
     */
    SyncedProject synced;
    EDProjectDetailActivity screen;
    EDAuditContainerFragment audits;

    /**
     * Every test starts on harbour with its three open audits. A test that needs another project
     * stops this server and calls open again.
     */
    @Before
    public void openAuditsTab() throws Exception {
        open(SyncedProject.harbour(), 3);
    }

    /** The project screen, and its audits tab once the tab beside the tickets has loaded the open audits (count). */
    void open(SyncedProject project, int count) throws Exception {
        synced = project;
        // Set before the screen is built. The test that clears it expects the create button to be
        // GONE.
        synced.project.getPresenter().getRoles().put("accountable", true);
        UserDocumentStore user = SessionManager.getInstance().getCurrentUser();
        // The user gets a contract c-north whose module map enables audits, and an empty projects
        // map. The maps are wrapped in mutable HashMaps because Map.of returns immutable ones.
        user.saveProjectsAndContracts(new HashMap<>(Map.of("projects", Map.of(), "contracts", Map.of("c-north", Map.of("module", Map.of("audits", true))))));
        // Claims licence lic-1 for this project's id. The accountable role together with this
        // licence is what the create-button test depends on.
        user.addClaimedContracts(new HashMap<>(Map.of(synced.project.getPresenter().getProjectId(), "lic-1")));
        screen = synced.projectScreen();
        // find returns null when no fragment matches, so a missing audits fragment fails here on
        // the cast or on the next requireView.
        audits = (EDAuditContainerFragment) find(screen, EDAuditContainerFragment.class);
        TextView total = audits.requireView().findViewById(R.id.textView_ToatlAuditCount);
        // For harbour, this waits until the label reads "3 " followed by the audits label string.
        // That shows the open audits have been counted before the tab is switched.
        SyncedProject.until(() -> total.getText().toString().equals(count + " " + screen.getString(R.string.m_lbl_audts)));
        ((TabLayout) screen.findViewById(R.id.tabLayout_activity_main)).getTabAt(1).select();
        // Selecting the tab at index 1 shows the audit list. Its rows are filled asynchronously,
        // so the test waits until at least one titled row is present.
        SyncedProject.until(() -> !titles(list(audits, R.id.fragment_audits_recyclerView)).isEmpty());
    }

    @After
    public void stop() {
        // Runs after each test, including those that reopened another project.
        synced.server.stop();
    }

    /**
     * Returns the first attached support fragment that is an instance of type, or null when none
     * is.
     */
    static Fragment find(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    /**
     * Looks up the id in the activity's content if the host is an Activity, and otherwise in the
     * view of the host, which must then be a Fragment. Measuring exactly to 800 by 3000 px and
     * laying out makes the RecyclerView create and bind child views for the rows that fit. titles
     * and tap read only those children, so rows below that height are not seen.
     */
    static RecyclerView list(Object host, int id) {
        RecyclerView list = host instanceof Activity ? ((Activity) host).findViewById(id) : ((Fragment) host).requireView().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 3000);
        return list;
    }

    /** The audit titles of the list's rows. */
    static List<String> titles(RecyclerView list) {
        // Rows without that title view, or whose title is hidden by itself or an ancestor, are
        // left out. The result follows child order on screen.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.fragment_audit_list_item_auditTitleTextView);
            if (title != null && title.isShown()) titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * indexOf gives -1 for a title that is not shown, and getChildAt(-1) returns null, so the
     * click then throws a NullPointerException.
     */
    static void tap(RecyclerView list, String title) {
        List<String> titles = titles(list);
        list.getChildAt(titles.indexOf(title)).findViewById(R.id.fragment_audit_list_item_foreground_container_view).performClick();
    }

    /** Opens the left panel and taps the template group, then the template. */
    void pickTemplate(String template) throws Exception {
        audits.requireView().findViewById(R.id.imageView_slide).performClick();
        // The panel fragment is attached by the slide click, so it can only be found after it.
        EDAuditTemplateGroupFragment panel = (EDAuditTemplateGroupFragment) find(screen, EDAuditTemplateGroupFragment.class);
        SyncedProject.until(() -> panel.requireView().<RecyclerView>findViewById(R.id.fragment_left_panel_template_recyclerView).getAdapter() != null);
        RecyclerView rows = panel.requireView().findViewById(R.id.fragment_left_panel_template_recyclerView);
        // Scans rows from the top until the header whose item id is g-audits. Every row up to that
        // one must be a HeaderViewHolder or the cast throws.
        int group = 0;
        while (!((GroupItem) ((AuditGroupAdapter.HeaderViewHolder) LeftPanelTest.row(rows, group)).getBinding().getItem()).getId().equals("g-audits")) group++;
        // Clicking the header expands the group, and its template rows are searched from the next
        // position on.
        LeftPanelTest.row(rows, group).itemView.performClick();
        int t = group + 1;
        while (!((AuditGroupAdapter.ChildViewHolder) LeftPanelTest.row(rows, t)).getSubBinding().getItem().getName().equals(template)) t++;
        ((AuditGroupAdapter.ChildViewHolder) LeftPanelTest.row(rows, t)).getLayout().performClick();
    }

    @Test
    public void browseTheOpenAuditsSortedThenATemplatesFromTheLeftPanel() throws Exception {
        // The names are compared as sets because the initial order is not asserted. Only the
        // sorted result below is checked in order.
        RecyclerView list = list(audits, R.id.fragment_audits_recyclerView);
        assertEquals(new TreeSet<>(List.of("Fire drill", "Scaffold east side", "Weekly safety walk")), new TreeSet<>(titles(list)));
        audits.requireView().findViewById(R.id.fragment_audits_header_ImageView_sortBy).performClick();
        // The clicks go in this order: sort by title, then ascending, then the close-or-apply
        // control.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.audit_sorting_dialog_title_radioButton, R.id.audit_sorting_dialog_ascending_LinearLayout, R.id.audit_sorting_dialog_closeOrApply_textView})
            dialog.findViewById(id).performClick();
        SyncedProject.until(() -> titles(list(audits, R.id.fragment_audits_recyclerView)).equals(List.of("Fire drill", "Scaffold east side", "Weekly safety walk")));
        // Of the three open audits, only Weekly safety walk belongs to the Safety walk template.
        pickTemplate("Safety walk");
        SyncedProject.until(() -> titles(list(audits, R.id.fragment_audits_recyclerView)).size() == 1);
        assertEquals(List.of("Weekly safety walk"), titles(list(audits, R.id.fragment_audits_recyclerView)));
    }

    @Test
    public void searchFindsAnAuditAndOpensIt() throws Exception {
        audits.requireView().findViewById(R.id.fragment_audits_header_search_imageView).performClick();
        // Building from the intent the search button started, then calling setup, takes the search
        // activity through create, start and resume.
        EDAuditSearchActivity search = Robolectric.buildActivity(EDAuditSearchActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        EditText text = search.findViewById(R.id.fragment_ticket_search_editText);
        text.setText("Fire");
        // The query is submitted through the IME search action rather than a button.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SyncedProject.until(() -> !titles(list(search, R.id.fragment_ticket_search_recyclerView)).isEmpty());
        RecyclerView found = list(search, R.id.fragment_ticket_search_recyclerView);
        assertEquals(List.of("Fire drill"), titles(found));
        tap(found, "Fire drill");
        // Tapping the found row starts the detail with the audit id aud-203 in the AuditID extra.
        assertEquals("aud-203", shadowOf(search).getNextStartedActivity().getStringExtra("AuditID"));
    }

    @Test
    public void theTabAddsUpThePagesOfAProjectWithManyAudits() throws Exception {
        // Harbour's server is stopped before the school project starts, because open replaces
        // synced and stop only reaches the latest one.
        synced.server.stop();
        open(new SyncedProject("ed_p_school", "p-school"), 156);   // seed-apages.json: two pages
        // 157 items is the 156 audits counted by the label, gathered from both pages, plus one
        // extra row.
        SyncedProject.until(() -> list(audits, R.id.fragment_audits_recyclerView).getAdapter().getItemCount() == 157);   // and the footer
    }

    /** A new audit of the scaffold template with a camera photo on its first question, saved early to the audit's document. */
    EDAuditDetailActivity newAuditWithAPhoto() throws Exception {
        pickTemplate("Scaffold check");
        // The floating button starts EDAuditDetailActivity. Its controller is kept so that the
        // activity can be paused and resumed later.
        audits.requireView().findViewById(R.id.fragment_audits_chooseAuditTypeOption_floatingActionButton).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        ActivityController<EDAuditDetailActivity> controller = Robolectric.buildActivity(EDAuditDetailActivity.class, intent).setup();
        EDAuditDetailActivity detail = controller.get();
        // Attach on question row 1 opens a chooser dialog, which appears only once the main looper
        // has run.
        AuditDetailTest.questionRows(detail).get(1).findViewById(R.id.audit_question_layout_attach_textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Camera permission is granted before the chooser's first item is clicked. That item
        // starts CustomCameraActivity, which is built next from the detail's started intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity camera = shadowOf(Robolectric.buildActivity(CustomCameraActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get());
        // The camera activity's own for-result request is answered with RESULT_OK and a 40×30 ARGB
        // bitmap in the data extra.
        camera.receiveResult(camera.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Pausing and then resuming the detail comes before the wait for AttachmentStore's pending
        // list to drain.
        controller.pause().resume();
        SyncedProject.until(AttachmentStore.attachmentList::isEmpty);   // saved to the audit's document
        return detail;
    }

    @Test
    public void createAnAreaAuditOfATemplateWithAPhotoOnAQuestion() throws Exception {
        EDAuditDetailActivity detail = newAuditWithAPhoto();
        AuditDetailTest.save(detail, R.id.action_save);
        Document made = synced.db.getExistingDocument(detail.getAudit().getId());
        // tp-3 and area are expected, because this audit was started from the floating button
        // after picking Scaffold check, with no object selected.
        assertEquals(List.of("tp-3", "area"), List.of(made.getProperty("template"), made.getProperty("auditType")));
        // questions holds sections, and each section has its own questions list. The photo's
        // attachment name is stored on the first question of the first section.
        Map<String, Object> question = ((List<Map<String, List<Map<String, Object>>>>) made.getProperty("questions")).get(0).get("questions").get(0);
        String photo = ((List<String>) question.get("attachments")).get(0);
        // The bitmap is stored on the document's current revision under that name with content
        // type image/jpeg.
        assertEquals("image/jpeg", made.getCurrentRevision().getAttachment(photo).getContentType());
        made.delete();
    }

    @Test
    public void discardingANewAuditWithAPhotoDeletesItsDocument() throws Exception {
        EDAuditDetailActivity detail = newAuditWithAPhoto();
        // Back on a new audit raises a confirmation dialog. Its negative button discards the
        // audit.
        detail.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The document was already written when the photo was saved, so discarding must delete it
        // and not merely leave it unsaved.
        assertEquals(null, synced.db.getExistingDocument(detail.getAudit().getId()));
    }

    @Test
    public void afterAnAreaAuditTheTicketsTabShowsTheMarkersOfItsMap() throws Exception {
        pickTemplate("Scaffold check");
        audits.requireView().findViewById(R.id.fragment_audits_chooseAuditTypeOption_floatingActionButton).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        EDAuditDetailActivity detail = Robolectric.buildActivity(EDAuditDetailActivity.class, intent).setup().get();
        AuditDetailTest.save(detail, R.id.action_save);
        // The screen receives the detail's result code and intent as if the detail had returned,
        // keyed by the intent that started it.
        shadowOf(screen).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The saved audit is removed before the tab switch. The check that follows only looks for
        // the marker tagged tkt-det on the quay map.
        synced.db.getExistingDocument(detail.getAudit().getId()).delete();
        ((TabLayout) screen.findViewById(R.id.tabLayout_activity_main)).getTabAt(0).select();
        // Opens the tickets tab's left panel of map groups.
        screen.findViewById(R.id.fragment_ticketsAndMap_imageView_slide).performClick();
        RecyclerView panel = screen.findViewById(R.id.fragment_left_panel_maps_recyclerView);
        List<ListItem> rows = ((TicketGroupAdapter) panel.getAdapter()).getItemsList();
        // Scans the adapter's item list for group g-quay and clicks it to expand. The scan then
        // continues from the same index to map m-quay, which must come after its group.
        int row = 0;
        while (!ListItemKt.getId(rows.get(row)).equals("g-quay")) row++;
        LeftPanelTest.row(panel, row).itemView.performClick();
        while (!ListItemKt.getId(rows.get(row)).equals("m-quay")) row++;
        ((TicketGroupAdapter.ChildViewHolder) LeftPanelTest.row(panel, row)).getLayout().performClick();
        MapTicketFragment map = screen.getTicketsFragment().getTileViewFragment();
        // The tile view fragment's view is filled asynchronously, so the test waits for both the
        // view and the marker tagged tkt-det.
        SyncedProject.until(() -> map.getView() != null && map.getView().findViewWithTag("tkt-det") != null);
    }

    @Test
    public void onlyAnAccountableUserWithTheLicenceGetsTheCreateButton() throws Exception {
        // The role is cleared after the screen has loaded but before the template is picked. The
        // button must then be GONE.
        synced.project.getPresenter().getRoles().put("accountable", false);
        pickTemplate("Crane object check");
        assertEquals(View.GONE, audits.requireView().findViewById(R.id.fragment_audits_chooseAuditTypeOption_floatingActionButton).getVisibility());
    }

    @Test
    public void createAnObjectAuditOnATicket() throws Exception {
        pickTemplate("Crane object check");
        audits.requireView().findViewById(R.id.fragment_audits_chooseAuditTypeOption_floatingActionButton).performClick();
        // For the object template, the floating button starts EDObjectSelectionActivity instead of
        // the audit detail.
        EDObjectSelectionActivity objects = Robolectric.buildActivity(EDObjectSelectionActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        SyncedProject.until(() -> objects.<RecyclerView>findViewById(R.id.fragment_ticketslist_recyclerView).getAdapter() != null);
        RecyclerView tickets = list(objects, R.id.fragment_ticketslist_recyclerView);
        // The first ticket id is read from the adapter so the expected object id matches row 0,
        // which is clicked next.
        String first = ((TicketListAdapter) tickets.getAdapter()).getTicketIds().get(0);
        tickets.getChildAt(0).findViewById(R.id.fragment_tickets_list_item_foreground_container_view).performClick();
        Intent intent = shadowOf(objects).getNextStartedActivity();
        EDAuditDetailActivity detail = Robolectric.buildActivity(EDAuditDetailActivity.class, intent).setup().get();
        // The detail opened from that row is an object audit of that ticket with template tp-obj.
        assertEquals(List.of("object", first, "tp-obj"), List.of(detail.getAuditType(), detail.getObjectId(), detail.getTemplateId()));
    }

    /**
     * Taps the Scaffold east side row and builds the detail activity it starts. Both link tests
     * then save into that audit, aud-204.
     */
    EDAuditDetailActivity openScaffold() {
        tap(list(audits, R.id.fragment_audits_recyclerView), "Scaffold east side");
        return Robolectric.buildActivity(EDAuditDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void linkAMapToTheAudit() throws Exception {
        EDAuditDetailActivity detail = openScaffold();
        detail.findViewById(R.id.audit_info_layout_addOrRemoveMaps_imageView).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        EDAuditMapSelectionActivity maps = Robolectric.buildActivity(EDAuditMapSelectionActivity.class, pick).setup().get();
        AuditAllMapsFragment all = (AuditAllMapsFragment) find(maps, AuditAllMapsFragment.class);
        // Map groups load asynchronously in the selection activity's fragment.
        SyncedProject.until(() -> !all.getMapGroups().isEmpty());
        // list is called again on each pass, so the rows are laid out afresh after the previous
        // click. Each row whose first child's text matches the name is clicked.
        for (String name : List.of("Yard", "Pier")) {
            RecyclerView rows = list(maps, R.id.audit_map_groupview_layout_recyclerView);
            for (int i = 0; i < rows.getChildCount(); i++)
                if (((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString().equals(name)) rows.getChildAt(i).performClick();
        }
        // Back from the selection sets its result, which the detail receives together with the
        // intent that started the selection.
        maps.onBackPressed();
        shadowOf(detail).receiveResult(pick, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        AuditDetailTest.save(detail, R.id.action_save);
        List<String> linked = new ArrayList<>();
        // Collects the mapid of each entry in the saved audit's maps list. After the clicks on
        // Yard and Pier, the list must be m-quay then m-yard.
        for (Map<String, Object> m : (List<Map<String, Object>>) synced.db.getExistingDocument("aud-204").getProperty("maps")) linked.add((String) m.get("mapid"));
        assertEquals(List.of("m-quay", "m-yard"), linked);
    }

    @Test
    public void linkATicketThroughTheAuditsMap() throws Exception {
        EDAuditDetailActivity detail = openScaffold();
        List<View> rows = AuditDetailTest.questionRows(detail);
        // The link-tickets control on question row 4 starts the map navigation activity.
        rows.get(4).findViewById(R.id.audit_question_layout_linkTickets_textView).performClick();
        Intent navIntent = shadowOf(detail).getNextStartedActivity();
        EDQuestionMapNavigationActivity nav = Robolectric.buildActivity(EDQuestionMapNavigationActivity.class, navIntent).setup().get();
        // The first of the audit's selected maps starts EDAreaAuditTicketActivity.
        list(nav, R.id.audit_added_maps_layout_selectedMaps_recyclerView).getChildAt(0).performClick();
        Intent area = shadowOf(nav).getNextStartedActivity();
        EDAreaAuditTicketActivity tickets = Robolectric.buildActivity(EDAreaAuditTicketActivity.class, area).setup().get();
        MapTicketFragment map = ((EDTicketContainerFragment) find(tickets, EDTicketContainerFragment.class)).getTileViewFragment();
        SyncedProject.until(() -> map.getView() != null && map.getView().findViewWithTag("tkt-det") != null);
        map.getView().findViewWithTag("tkt-det").performClick();   // its marker, then the popup selects it
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        // The done menu item sets the ticket activity's result.
        shadowOf(tickets).clickMenuItem(R.id.action_done);
        // Results are handed back innermost first: from the tickets to the navigation activity,
        // then from navigation to the detail. Each goes with the intent that started it.
        shadowOf(nav).receiveResult(area, shadowOf(tickets).getResultCode(), shadowOf(tickets).getResultIntent());
        shadowOf(detail).receiveResult(navIntent, shadowOf(nav).getResultCode(), shadowOf(nav).getResultIntent());
        AuditDetailTest.save(detail, R.id.action_save);
        // After the save, the ticket document's audits list holds aud-201 and the scaffold audit
        // aud-204.
        assertEquals(List.of("aud-201", "aud-204"), synced.db.getExistingDocument("tkt-det").getProperty("audits"));
    }
}
