package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.projectdetail.container.EDProjectDetailActivity;
import com.dradenia.projectdetail.ticket.EDTicketSearchActivity;
import com.dradenia.projectdetail.ticketdetail.EDSearchTicketDetailActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        synced.server.stop();
    }

    @Test
    public void theContractsAuditModuleAndLicenceAddTheAuditsAndLibraryTabs() throws Exception {
        assertEquals(1, ((TabLayout) synced.projectScreen().findViewById(R.id.tabLayout_activity_main)).getTabCount());
        UserDocumentStore user = SessionManager.getInstance().getCurrentUser();
        user.saveProjectsAndContracts(new HashMap<>(Map.of("projects", Map.of(), "contracts", Map.of("c-north", Map.of("module", Map.of("audits", true))))));
        user.addClaimedContracts(new HashMap<>(Map.of("c-north", "lic-1")));
        EDProjectDetailActivity screen = synced.projectScreen();
        TabLayout tabs = screen.findViewById(R.id.tabLayout_activity_main);
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.ticketsAndAudits_viewpager)).getCurrentItem());

        AppConfig.getInstance().statusListeners.get("MainActivityId").onStatus(SessionManager.SyncStatus.Syncing);
        MenuItem cloud = shadowOf(screen).getOptionsMenu().findItem(R.id.action_status_cloud);
        assertSame(ContextCompat.getDrawable(screen, R.drawable.ic_project_syncing_icon).getConstantState(), cloud.getIcon().getConstantState());
        shadowOf(screen).clickMenuItem(R.id.action_project_info);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Core"));
    }

    static List<String> listed(EDProjectDetailActivity screen) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.fragment_ticketslist_recyclerView);
        SyncedProject.until(() -> list.getAdapter() != null);
        return ((TicketListAdapter) list.getAdapter()).getTicketIds();
    }

    @Test
    public void theTicketsTabListsTheTicketsWithTheirCount() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        List<String> ids = listed(screen);
        assertEquals(List.of("t-104", "t-103", "t-101", "t-102"), ids.stream().filter(id -> id.startsWith("t-10")).collect(Collectors.toList()));
        assertEquals(ids.size() + " Tickets", ((TextView) screen.findViewById(R.id.textView_Toatlcount)).getText().toString());
    }

    @Test
    public void theHeaderAndTheDialogFilterAndSortTheList() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        listed(screen);
        screen.findViewById(R.id.fragment_tickets_header_checkBox_started).performClick();
        assertEquals(List.of("t-103", "t-101"), listed(screen));
        screen.findViewById(R.id.fragment_tickets_header_checkBox_started).performClick();
        screen.findViewById(R.id.fragment_tickets_header_checkBox_archived).performClick();
        assertEquals(List.of("t-105"), listed(screen));
        screen.findViewById(R.id.fragment_tickets_header_checkBox_archived).performClick();

        screen.findViewById(R.id.fragment_tickets_header_ImageView_sortBy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.ticket_sorting_dialog_title_radioButton)).setChecked(true);
        dialog.findViewById(R.id.ticket_sorting_dialog_ascending_LinearLayout).performClick();
        dialog.findViewById(R.id.ticket_sorting_dialog_closeOrApply_textView).performClick();
        assertEquals(List.of("t-103", "t-104", "t-101", "t-102"), listed(screen));

        screen.findViewById(R.id.fragment_tickets_header_ImageView_sortBy).performClick();
        dialog = ShadowDialog.getLatestDialog();
        EditText tag = dialog.findViewById(R.id.ticket_sorting_dialog_tag_textView);
        tag.setText("crane");
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.findViewById(R.id.ticket_sorting_dialog_closeOrApply_textView).performClick();
        assertEquals(List.of("t-104"), listed(screen));
    }

    @Test
    public void aGroupOfTheLeftPanelKeepsItsTickets() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        listed(screen);
        RecyclerView panel = screen.findViewById(R.id.fragment_left_panel_maps_recyclerView);
        SyncedProject.until(() -> panel.getAdapter() != null);
        List<ListItem> rows = ((TicketGroupAdapter) panel.getAdapter()).getItemsList();
        int yard = 0;
        while (!ListItemKt.getId(rows.get(yard)).equals("g-yard")) yard++;
        LeftPanelTest.row(panel, yard).itemView.performClick();
        assertEquals(List.of("t-104"), listed(screen));
    }

    @Test
    public void aSearchedTicketOpensInTheSearchDetailScreen() throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        screen.findViewById(R.id.fragment_tickets_header_search_imageView).performClick();
        EDTicketSearchActivity search = Robolectric.buildActivity(EDTicketSearchActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        EditText text = search.findViewById(R.id.fragment_ticket_search_editText);
        text.setText("Light");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.fragment_ticket_search_recyclerView);
        SyncedProject.until(() -> list.getAdapter() != null);
        assertEquals("1 Tickets", ((TextView) search.findViewById(R.id.textView_Toatlcount)).getText().toString());
        LeftPanelTest.row(list, 0).itemView.findViewById(R.id.fragment_tickets_list_item_foreground_container_view).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(EDSearchTicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(List.of("t-104"), detail.getSerializableExtra("TICKET_ID"));
    }
}
