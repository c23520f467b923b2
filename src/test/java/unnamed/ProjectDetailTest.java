/*
 * Each test opens the project screen of a harbour project prepared by SyncedProject, and teardown
 * stops whichever server synced holds at the end. The tests drive real widgets: tabs, header
 * checkboxes, the sort and filter dialog, the left panel, the search screen and the sliding pane.
 * Results are read back through listed, which waits for the ticket list's adapter and returns its
 * ids, and through harbour, which narrows those ids to the tkt-10x tickets. Area audits use their
 * own screen, built from an intent carrying linked maps and tickets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.dradenia.edcontrols.R;
import com.dradenia.model.audits.EDAuditMap;
import com.dradenia.projectdetail.auditdetail.EDAreaAuditTicketActivity;
import com.dradenia.projectdetail.container.EDProjectDetailActivity;
import com.dradenia.projectdetail.ticket.EDTicketContainerFragment;
import com.dradenia.projectdetail.ticket.EDTicketSearchActivity;
import com.dradenia.projectdetail.ticketdetail.EDSearchTicketDetailActivity;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The project screen of the synced harbour project: its tabs, and the tickets tab's list, filters and sort. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailTest {
    SyncedProject synced;

    @Before
    public void open() throws Exception {
        synced = SyncedProject.harbour();
    }

    @After
    public void stop() {
        // The paging test stops the first server and replaces synced with another project, so this
        // stops the one started last.
        synced.server.stop();
    }

    @Test
    public void theContractsAuditModuleAndLicenceAddTheAuditsAndLibraryTabs() throws Exception {
        // Before any contract is saved the screen has one tab. After saving a contract with the
        // audits module and claiming a licence for p-harbour, a fresh screen has three, and
        // selecting the third moves the pager to item 2.
        assertEquals(1, ((TabLayout) synced.projectScreen().findViewById(R.id.tabLayout_activity_main)).getTabCount());
        UserDocumentStore user = SessionManager.getInstance().getCurrentUser();
        user.saveProjectsAndContracts(new HashMap<>(Map.of("projects", Map.of(), "contracts", Map.of("c-north", Map.of("module", Map.of("audits", true))))));
        user.addClaimedContracts(new HashMap<>(Map.of("p-harbour", "lic-1")));
        EDProjectDetailActivity screen = synced.projectScreen();
        TabLayout tabs = screen.findViewById(R.id.tabLayout_activity_main);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.ticketsAndAudits_viewpager)).getCurrentItem());

        // The status listener registered under "MainActivityId" is given the syncing state
        // directly, without any real sync.
        AppConfig.getInstance().statusListeners.get("MainActivityId").onStatus(SessionManager.SyncStatus.Syncing);
        MenuItem cloud = shadowOf(screen).getOptionsMenu().findItem(R.id.action_status_cloud);
        // getDrawable returns a new Drawable on each call, so the icons are compared by their
        // constant state, which is shared by drawables of the same resource.
        assertSame(ContextCompat.getDrawable(screen, R.drawable.ic_project_syncing_icon).getConstantState(), cloud.getIcon().getConstantState());
        shadowOf(screen).clickMenuItem(R.id.action_project_info);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Core"));
    }

    static List<String> listed(EDProjectDetailActivity screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.fragment_ticketslist_recyclerView);
        // Idling first lets work posted to the main looper run before the adapter is checked.
        shadowOf(Looper.getMainLooper()).idle();
        SyncedProject.until(() -> list.getAdapter() != null);
        return ((TicketListAdapter) list.getAdapter()).getTicketIds();
    }

    /** The listed tickets of seed.json and seed-plist.json (tkt-101..tkt-105); other seed parts add tickets of their own. */
    static List<String> harbour(EDProjectDetailActivity screen) throws InterruptedException {
        List<String> ids = new ArrayList<>(listed(screen));
        // Example: tkt-101 and tkt-105 stay, while tkt-120 and tkt-det are dropped, since the
        // pattern needs "tkt-10" followed by exactly one digit.
        ids.removeIf(id -> !id.matches("tkt-10\\d"));
        return ids;
    }

    @Test
    public void theTicketsTabListsTheTicketsWithTheirCount() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        List<String> ids = listed(screen);
        assertEquals(List.of("tkt-104", "tkt-103", "tkt-101", "tkt-102"), harbour(screen));
        // The count text follows the full list, including tickets outside the tkt-10x set.
        assertEquals(ids.size() + " Tickets", ((TextView) screen.findViewById(R.id.textView_Toatlcount)).getText().toString());
    }

    @Test
    public void aRowReboundFromAnnasOwnTicketShowsTheNextTicketsDueDate() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        List<String> ids = listed(screen);
        RecyclerView list = screen.findViewById(R.id.fragment_ticketslist_recyclerView);
        TicketListAdapter adapter = (TicketListAdapter) list.getAdapter();
        // One holder is created and bound twice, as a recycled row is. The due date must be
        // visible after the second bind, even though the first bind hid it.
        TicketListAdapter.TicketViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, ids.indexOf("tkt-103")); // Anna reported it: its dates are hidden
        adapter.onBindViewHolder(row, ids.indexOf("tkt-101")); // Ben's, in the same recycled row
        assertEquals(View.VISIBLE, row.getTicketDueDateView().getVisibility());
    }

    @Test
    public void theHeaderAndTheDialogFilterAndSortTheList() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        listed(screen);
        // The started checkbox drops tkt-102, the count follows the shorter list, and a second
        // click undoes it. The archived checkbox instead leaves only tkt-105.
        screen.findViewById(R.id.fragment_tickets_header_checkBox_started).performClick();
        assertEquals(List.of("tkt-104", "tkt-103", "tkt-101"), harbour(screen));
        assertEquals(listed(screen).size() + " Tickets", ((TextView) screen.findViewById(R.id.textView_Toatlcount)).getText().toString());
        screen.findViewById(R.id.fragment_tickets_header_checkBox_started).performClick();
        screen.findViewById(R.id.fragment_tickets_header_checkBox_archived).performClick();
        assertEquals(List.of("tkt-105"), harbour(screen));
        screen.findViewById(R.id.fragment_tickets_header_checkBox_archived).performClick();

        screen.findViewById(R.id.fragment_tickets_header_ImageView_sortBy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.ticket_sorting_dialog_title_radioButton)).setChecked(true);
        // Title sort in ascending order gives tkt-103, tkt-104, tkt-101, tkt-102, which differs
        // from the default order.
        dialog.findViewById(R.id.ticket_sorting_dialog_ascending_LinearLayout).performClick();
        dialog.findViewById(R.id.ticket_sorting_dialog_closeOrApply_textView).performClick();
        assertEquals(List.of("tkt-103", "tkt-104", "tkt-101", "tkt-102"), harbour(screen));

        int[] dates = {R.id.ticket_sorting_dialog_creation_from_editText, R.id.ticket_sorting_dialog_creation_to_editText, R.id.ticket_sorting_dialog_modified_from_editText};
        screen.findViewById(R.id.fragment_tickets_header_ImageView_sortBy).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The three date fields are filled from the list by matching index, and together they
        // leave only tkt-103.
        for (int i = 0; i < 3; i++) ((EditText) dialog.findViewById(dates[i])).setText(List.of("2026-11-01", "2026-11-15", "2026-11-06").get(i));
        dialog.findViewById(R.id.ticket_sorting_dialog_closeOrApply_textView).performClick();
        assertEquals(List.of("tkt-103"), harbour(screen));

        screen.findViewById(R.id.fragment_tickets_header_ImageView_sortBy).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The dates are cleared first so that only the tag applies. The done action adds the tag,
        // and applying the dialog leaves tkt-104.
        for (int id : dates) ((EditText) dialog.findViewById(id)).setText("");
        EditText tag = dialog.findViewById(R.id.ticket_sorting_dialog_tag_textView);
        tag.setText("crane");
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.findViewById(R.id.ticket_sorting_dialog_closeOrApply_textView).performClick();
        assertEquals(List.of("tkt-104"), harbour(screen));
        // Tapping the selected tag's row drops that filter and restores the four tickets, still in
        // title order, so the sort survives the change.
        LeftPanelTest.row(screen.findViewById(R.id.fragment_tickets_container_selectedTag_recyclerView), 0).itemView.performClick();
        assertEquals(List.of("tkt-103", "tkt-104", "tkt-101", "tkt-102"), harbour(screen));

        screen.findViewById(R.id.fragment_tickets_header_ImageView_sortBy).performClick();
        dialog = ShadowDialog.getLatestDialog();
        Spinner responsible = dialog.findViewById(R.id.ticket_sorting_dialog_roles_email_id_spinner);
        // The spinner is set by the adapter position of the address, and idling lets the
        // selection's listener run before apply. The result is tkt-103 and tkt-104.
        responsible.setSelection(((ArrayAdapter<String>) responsible.getAdapter()).getPosition("ben.smit@example.com"));
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.ticket_sorting_dialog_closeOrApply_textView).performClick();
        assertEquals(List.of("tkt-103", "tkt-104"), harbour(screen));

        screen.findViewById(R.id.fragment_tickets_header_ImageView_sortBy).performClick(); // archived only: a change of its own
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ticket_sorting_dialog_showAll_switch).performClick();
        dialog.findViewById(R.id.ticket_sorting_dialog_closeOrApply_textView).performClick();
        assertEquals(List.of("tkt-105"), harbour(screen));
    }

    @Test
    public void aFlingAddsTheNextPageAndTheCountFollows() throws Exception {
        synced.server.stop();
        // The maps project has a server of its own, so the harbour server is stopped before it is
        // replaced.
        synced = new SyncedProject("ed_p_maps", "p-maps"); // seed.json and seed-paging.json: 151 open tickets, a page of 150 and one more
        EDProjectDetailActivity screen = synced.projectScreen();
        TextView count = screen.findViewById(R.id.textView_Toatlcount);
        assertEquals(150, listed(screen).size());
        assertEquals("150 Tickets", count.getText().toString());
        ((RecyclerView) screen.findViewById(R.id.fragment_ticketslist_recyclerView)).fling(0, 8000);
        // A fling with vertical velocity 8000 moves toward the list's end, and the count text is
        // then polled until it reads 151.
        SyncedProject.until(() -> count.getText().toString().equals("151 Tickets"));
        // The set counts distinct ids, so the check needs all 151 tickets present, whatever
        // repeats the list may also hold.
        assertEquals(151, new java.util.HashSet<>(listed(screen)).size());
    }

    @Test
    public void theLeftPanelMovesBetweenGroupsAndMaps() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        listed(screen);
        RecyclerView panel = screen.findViewById(R.id.fragment_left_panel_maps_recyclerView);
        SyncedProject.until(() -> panel.getAdapter() != null);
        List<ListItem> rows = ((TicketGroupAdapter) panel.getAdapter()).getItemsList();
        // Scans rows from the start and returns the index of the id; an id that is absent runs
        // past the end and throws.
        java.util.function.ToIntFunction<String> at = id -> { int i = 0; while (!ListItemKt.getId(rows.get(i)).equals(id)) i++; return i; };
        LeftPanelTest.row(panel, at.applyAsInt("g-quay")).itemView.performClick(); // open above the yard, and closed by the yard's click
        LeftPanelTest.row(panel, at.applyAsInt("g-yard")).itemView.performClick();
        // The yard's index is looked up again after the clicks, since opening and closing groups
        // can move the rows before it.
        int yard = at.applyAsInt("g-yard");
        // The row after the yard is its map m-yard. Clicking that row's layout sets the
        // container's map filter, and both the header and the map name then read "Pier".
        assertEquals("m-yard", ListItemKt.getId(rows.get(yard + 1)));
        assertEquals(List.of("tkt-104"), harbour(screen));
        ((TicketGroupAdapter.ChildViewHolder) LeftPanelTest.row(panel, yard + 1)).getLayout().performClick();
        assertEquals("m-yard", screen.getTicketsFragment().getFilter().getMapId());
        assertEquals("Pier", ((TextView) screen.findViewById(R.id.fragment_tickets_header_group_information)).getText().toString());
        assertEquals("Pier", ((TextView) screen.findViewById(R.id.fragment_ticket_container_mapName_textView)).getText().toString());
        LeftPanelTest.row(panel, yard).itemView.performClick();
        // The last row is fetched after the yard is clicked again, and the adapter's count must
        // equal the size of the item list it exposed.
        LeftPanelTest.row(panel, rows.size() - 1);
        assertEquals(rows.size(), panel.getAdapter().getItemCount());
    }

    @Test
    public void aSearchedTicketOpensInTheSearchDetailScreen() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        screen.findViewById(R.id.fragment_tickets_header_search_imageView).performClick();
        // Follows the intent the screen started, so the search activity is built with the extras
        // the screen gave it.
        EDTicketSearchActivity search = Robolectric.buildActivity(EDTicketSearchActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        EditText text = search.findViewById(R.id.fragment_ticket_search_editText);
        text.setText("Crane");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.fragment_ticket_search_recyclerView);
        SyncedProject.until(() -> list.getAdapter() != null);
        assertEquals("1 Tickets", ((TextView) search.findViewById(R.id.textView_Toatlcount)).getText().toString());
        LeftPanelTest.row(list, 0).itemView.findViewById(R.id.fragment_tickets_list_item_foreground_container_view).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(EDSearchTicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The ticket id extra is a serialized list holding one id, tkt-104 for the "Crane" search.
        assertEquals(List.of("tkt-104"), detail.getSerializableExtra("TICKET_ID"));
    }

    @Test
    public void aSearchedTicketShowsOnItsMapWhenTheSearchReturnsIt() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        SessionManager.getInstance().setAutoSyncEnabled(false); // as an audit screen leaves it: the search hands the found ticket back
        screen.findViewById(R.id.fragment_tickets_header_search_imageView).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        EDTicketSearchActivity search = Robolectric.buildActivity(EDTicketSearchActivity.class, open).setup().get();
        PrintJobsTest.search(search, "Crane").getChildAt(0).findViewById(R.id.fragment_tickets_list_item_foreground_container_view).performClick();
        // Activities built separately in Robolectric do not pass results to each other. The
        // search's result code and intent are therefore handed to the screen by hand, together
        // with the intent that opened the search.
        shadowOf(screen).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        EDTicketContainerFragment tickets = screen.getTicketsFragment();
        assertEquals("m-quay", tickets.getFilter().getMapId()); // tkt-104's map
        // Polls until the tile view fragment is visible, after which the map name must read
        // "Quay".
        SyncedProject.until(() -> tickets.getTileViewFragment().isVisible());
        assertEquals("Quay", ((TextView) screen.findViewById(R.id.fragment_ticket_container_mapName_textView)).getText().toString());
    }

    @Test
    public void theSlideButtonOpensAndClosesTheLeftPanelOnAPhone() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        SlidingPaneLayout pane = screen.findViewById(R.id.activityMain_slidingPaneLayout_ticket);
        BooleanSupplier open = () -> { // the pane slides as it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each poll advances the clock 50 ms and calls computeScroll, which steps the slide
            // between checks.
            pane.computeScroll();
            return pane.isOpen();
        };
        screen.findViewById(R.id.fragment_ticketsAndMap_imageView_slide).performClick();
        SyncedProject.until(open);
        screen.findViewById(R.id.fragment_ticketsAndMap_imageView_slide).performClick();
        SyncedProject.until(() -> !open.getAsBoolean());
    }

    static EDAuditMap map(String id, String name) {
        EDAuditMap map = new EDAuditMap();
        map.mapId = id;
        map.mapName = name;
        return map;
    }

    @Test
    public void anAreaAuditMovesBetweenItsMapsAndSelectsTickets() throws Exception {
        SessionManager.getInstance().setArea("area"); // as the audits tab starts an area audit
        // selectedPosition 0 makes the first linked map, zm-berth, the starting filter, and the
        // next-map button then moves to zm-gate.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EDAreaAuditTicketActivity.class).putExtra("selectedPosition", 0)
                .putParcelableArrayListExtra("linkedMaps", new ArrayList<>(List.of(map("zm-berth", "Berth 3"), map("zm-gate", "Gate"))))
                .putStringArrayListExtra("linkedTickets", new ArrayList<>(List.of("tkt-101"))).putExtra("isAuditEditable", true);
        EDAreaAuditTicketActivity screen = Robolectric.buildActivity(EDAreaAuditTicketActivity.class, open).setup().get();
        EDTicketContainerFragment tickets = (EDTicketContainerFragment) screen.getSupportFragmentManager().findFragmentByTag("TicketContainerFragment");
        assertEquals("zm-berth", tickets.getFilter().getMapId());
        screen.findViewById(R.id.fragment_tickets_container_switchToNextAddedMapForAreaAudit_imageView).performClick();
        assertEquals("zm-gate", tickets.getFilter().getMapId());

        RecyclerView strip = screen.findViewById(R.id.fragment_tickets_container_selectedTicketToAudit_recyclerView);
        // The strip starts with the one linked ticket and toggling tkt-120 adds a second. Done
        // then returns both ids in order, with the linked one first.
        assertEquals(1, strip.getAdapter().getItemCount());
        tickets.toggleTicketSelection("tkt-120");
        assertEquals(2, strip.getAdapter().getItemCount());
        shadowOf(screen).clickMenuItem(R.id.action_done);
        assertEquals(List.of("tkt-101", "tkt-120"), shadowOf(screen).getResultIntent().getStringArrayListExtra("updatedLinkedTickets"));
    }
}
