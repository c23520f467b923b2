package com.dradenia.edscore.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.project.ProjectListActivity;
import com.dradenia.projectdetail.auditdetail.EDAuditDetailActivity;
import com.dradenia.projectdetail.ticketdetail.EDDashboardTicketDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.ProjectItem;
import unnamed.SessionManager;
import unnamed.SyncedProject;
import unnamed.TicketItem;

/** The dashboard of work items, opened from the project list's tiles, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    SyncedProject synced;
    org.robolectric.android.controller.ActivityController<ProjectListActivity> listed;
    ProjectListActivity list;

    @Before
    public void signIn() throws Exception {
        // A fresh server and project for each test; stopped and deleted in stop.
        synced = SyncedProject.harbour();
        SessionManager.getInstance().setSyncState(1);
    }

    /** The app's singletons outlive a test: the next starts with no project listed or downloaded, no user documents (read tickets, claims) and a fresh pull. */
    @After
    public void stop() throws Exception {
        synced.server.stop();
        AppConfig.getInstance().setProjects(null);
        // The users database and both Harbour Quay databases; one not created by the test is
        // skipped.
        for (String name : new String[]{"ed_users", "harbour_quay", "ed_p_harbour"}) {
            com.couchbase.lite.Database db = SessionManager.getInstance().getDatabaseManager().getExistingDatabase(name);
            if (db != null) db.delete();
        }
    }

    /** The tile's dashboard; with local, Harbour Quay is downloaded (its project holds the synced database). */
    EDDashBoardActivity open(String tile, boolean local) throws Exception {
        // listed is kept so a test can pause and resume the project list.
        list = (listed = Robolectric.buildActivity(ProjectListActivity.class).setup()).get();
        // The tiles are clicked only once both projects the server lists are known.
        SyncedProject.until(() -> AppConfig.getInstance().getProjects().size() == 2);
        if (local) AppConfig.getInstance().getDatabaseHelper("p-harbour").setDatabase(synced.db);
        list.dashboardAdapter.listener.onDashboardItemClick(tile, false);
        // The tile click only starts an intent; the dashboard is built from it here.
        EDDashBoardActivity d = Robolectric.buildActivity(EDDashBoardActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Loading has ended once the progress bar no longer shows.
        SyncedProject.until(() -> d.viewHolder.progressBar.getVisibility() != android.view.View.VISIBLE);
        return d;
    }

    /** The list's row at position, laid out (row 0: the first project, which a click opens or collapses). */
    static android.view.View row(EDDashBoardActivity d, int position) {
        RecyclerView rows = d.viewHolder.recyclerView;
        // A RecyclerView in tests is not laid out by itself; without measuring and laying out at
        // 1000 x 3000 the holder lookup finds no row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(EDDashBoardActivity d, int position, int view) {
        row(d, position).findViewById(view).performClick();
    }

    /**
     * Ticket ids, then audit ids, each followed by a space, so contains("tkt-101 ") cannot match
     * "tkt-1010".
     */
    static String ids(EDDashBoardActivity d) {
        StringBuilder ids = new StringBuilder();
        for (ProjectItem p : d.projects) {
            for (TicketItem t : p.getTickets()) ids.append(t.getId()).append(' ');
            for (unnamed.AuditItem a : p.getAudits()) ids.append(a.getId()).append(' ');
        }
        return ids.toString();
    }

    @Test
    public void listsEachKindOfWorkItem() throws Exception {
        assertTrue(ids(open("newTickets", false)).contains("tkt-101 "));
        String completed = ids(open("completedTickets", false));
        assertTrue(completed, completed.contains("tkt-102 ") && !completed.contains("tkt-101 "));
        assertTrue(ids(open("openAudits", false)).contains("aud-201 "));
    }

    @Test
    public void searchKeepsTheProjectsNamedSo() throws Exception {
        EDDashBoardActivity d = open("newTickets", false);
        EditText search = d.viewHolder.searchField;
        // A term matching no project shows the message; one matching the project's name brings the
        // list back.
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SyncedProject.until(() -> d.viewHolder.dashboardMsgView.getVisibility() == android.view.View.VISIBLE);
        assertEquals("No results", d.viewHolder.dashboardMsgView.getText().toString());
        search.setText("harb");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SyncedProject.until(() -> d.viewHolder.recyclerView.getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void downloadsACloudProject() throws Exception {
        // The data directory is given blocks to report before the download starts.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 100000, 100000);
        EDDashBoardActivity d = open("newTickets", false);
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        SyncedProject.until(() -> "Downloading of this project is started".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(AppConfig.getInstance().findProject("Harbour Quay"));
        // State 2 is the synced project.
        SyncedProject.until(() -> AppConfig.getInstance().findProject("Harbour Quay").getState() == 2);
    }

    /** Straight after a download no project is open yet: each ticket is read from its own project's database. */
    @Test
    public void listsTicketsBeforeAnyProjectIsOpened() throws Exception {
        // No current project, so each ticket must come from its own project's database.
        AppConfig.getInstance().setCurrentProject(null);
        assertTrue(ids(open("newTickets", true)).contains("tkt-101 "));
    }

    double count(String tile) {
        // The count on the tile with that key; get throws if no tile has it.
        return list.tiles.stream().filter(t -> t.getKey().equals(tile)).findFirst().get().getCount();
    }

    /** Of the open tickets, the New tile counts those not read (as its dashboard lists them), the Open tile those read; back on the list from a ticket read on the dashboard, New counts one less and Open one more. */
    @Test
    public void eachTileCountsWhatItsDashboardLists() throws Exception {
        // One token per id: read holds the open tickets, fresh the new ones.
        int read = new java.util.StringTokenizer(ids(open("openTickets", true))).countTokens();
        EDDashBoardActivity d = open("newTickets", true);
        int fresh = new java.util.StringTokenizer(ids(d)).countTokens();
        SyncedProject.until(() -> count("newTickets") == fresh && count("openTickets") == read);
        // Stopping and later restarting the list makes it count the tiles again on its return.
        listed.pause().stop();
        // Row 0 expands the project; row 1 is then its first ticket, which opening marks read.
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        click(d, 1, R.id.fragment_tickets_list_item_foreground_container_view);
        d.onBackPressed();
        listed.restart().resume();
        SyncedProject.until(() -> count("newTickets") == fresh - 1 && count("openTickets") == read + 1);
    }

    @Test
    public void opensATicketAndMarksItRead() throws Exception {
        EDDashBoardActivity d = open("newTickets", true);
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        click(d, 1, R.id.fragment_tickets_list_item_foreground_container_view);
        Intent detail = shadowOf(d).getNextStartedActivity();
        assertEquals(EDDashboardTicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the whole id list and the clicked ticket's position within it.
        assertEquals("tkt-101", detail.getStringArrayListExtra("TICKET_ID").get(detail.getIntExtra("TICKET_POSITION", -1)));
        assertEquals(List.of("tkt-101"), d.getClaimedTickets());
        assertFalse(ids(open("newTickets", true)).contains("tkt-101 "));
    }

    /** The opened ticket's detail, once it saved the ticket, tells the dashboard (Refresh-Ticket-On-Save): a ticket no longer new leaves the list and its project's count; once pushed, a refresh lists it as completed, no longer open. */
    @Test
    public void aTicketCompletedInItsDetailLeavesTheNewList() throws Exception {
        EDDashBoardActivity d = open("newTickets", true);
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        click(d, 1, R.id.fragment_tickets_list_item_foreground_container_view);
        // The synced copy is changed as the detail would save it, then the detail reports the
        // change.
        Map<String, Object> ticket = new HashMap<>(synced.db.getDocument("tkt-101").getProperties());
        ticket.put("state", Map.of("state", "completed"));
        synced.db.getDocument("tkt-101").putProperties(ticket);
        Robolectric.buildActivity(EDDashboardTicketDetailActivity.class, shadowOf(d).getNextStartedActivity()).setup().get().notifyTicketChanged();
        // Runs the posted refresh before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tkt-dash tkt-g1 ", ids(d));
        assertEquals("1 Ticket", ((android.widget.TextView) row(d, 0).findViewById(R.id.dashboard_project_list_item_ticketCount_textView)).getText().toString());
        // Only once pushed do newly opened dashboards list the ticket as completed.
        synced.push();
        assertTrue(ids(open("completedTickets", true)).contains("tkt-101 "));
        assertFalse(ids(open("openTickets", true)).contains("tkt-101 "));
    }

    @Test
    public void opensAnAudit() throws Exception {
        EDDashBoardActivity d = open("openAudits", true);
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        click(d, 1, R.id.fragment_audit_list_item_foreground_container_view);
        Intent detail = shadowOf(d).getNextStartedActivity();
        assertEquals(EDAuditDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("aud-201", detail.getStringExtra("AuditID"));
    }

    /** An audit listed while its project was only in the cloud opens once the dashboard downloaded the project (a claim stored). */
    @Test
    public void opensAnAuditOfTheProjectItDownloaded() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 100000, 100000);
        EDDashBoardActivity d = open("openAudits", false);
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        SyncedProject.until(() -> AppConfig.getInstance().findProject("p-harbour") != null && AppConfig.getInstance().findProject("p-harbour").getState() == 2
                && AppConfig.getInstance().findProject("p-harbour").getDatabase().getExistingDocument("aud-201") != null);
        // The licence claim is stored directly so the downloaded project's audit may open.
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(Map.of("p-harbour", "lic-1")));
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        click(d, 1, R.id.fragment_audit_list_item_foreground_container_view);
        assertEquals("aud-201", shadowOf(d).getNextStartedActivity().getStringExtra("AuditID"));
    }

    /** aud-201 completed (its last question answered) and pushed: its row on the completed audits' dashboard reads 100 %, as the audits tab does. */
    @Test
    public void aCompletedAuditOfADownloadedProjectReadsItsCompletion() throws Exception {
        Map<String, Object> audit = new HashMap<>(synced.db.getDocument("aud-201").getProperties());
        audit.put("status", "completed");
        // Both questions are answered, so two of two read as 100%.
        audit.put("questions", List.of(Map.of("categoryName", "Quay", "questions", List.of(Map.of("question", "Railings fixed?", "answer", "yes"), Map.of("question", "Lights on?", "answer", "yes")))));
        synced.db.getDocument("aud-201").putProperties(audit);
        // Changed and pushed before the dashboard opens, so the audit is listed as completed.
        synced.push();
        EDDashBoardActivity d = open("completedAudits", true);
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        assertEquals("100%", ((android.widget.TextView) row(d, 1).findViewById(R.id.fragment_audit_list_item_auditCompletionPercentageTextView)).getText().toString());
    }

    /** The swipe menu's archive button archives; the server still lists the audit, shown archived, and the button takes it out. */
    @Test
    public void archivesAndUnarchivesAnAudit() throws Exception {
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(Map.of("p-harbour", "lic-1")));
        // The first pass archives, the second unarchives the same audit; either way it leaves the
        // open list.
        for (int i = 0; i < 2; i++) {
            EDDashBoardActivity d = open("openAudits", true);
            click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
            click(d, 1, R.id.fragment_audit_list_item_archive_imageView);
            assertEquals(i == 0, synced.db.getDocument("aud-201").getProperty("archived") != null);
            assertEquals("", ids(d));
        }
    }

    /** The same for a ticket (seed-s4dash's tkt-dash: below tkt-101, the latest once archived); one the list shows archived is unarchived once confirmed; archived and pushed, it stays gone after a refresh. */
    @Test
    public void archivesAndUnarchivesATicket() throws Exception {
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(Map.of("p-harbour", "lic-1")));
        for (int i = 0; i < 2; i++) {
            EDDashBoardActivity d = open("newTickets", true);
            click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
            // tkt-dash sits at row 2 below tkt-101; once archived it is the latest and sits at row
            // 1.
            click(d, 2 - i, R.id.fragment_tickets_list_item_archive_imageView);
            if (i == 1) {
                assertEquals("Press OK to unarchive this ticket.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
                // This dialog confirms the unarchive on its negative button.
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i == 0, synced.db.getDocument("tkt-dash").getProperty("archived") != null);
            assertFalse(ids(d).contains("tkt-dash "));
        }
        // Archived a third time and pushed, so the server's list drops it too.
        EDDashBoardActivity d = open("newTickets", true);
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        click(d, 1, R.id.fragment_tickets_list_item_archive_imageView);
        assertNotNull(synced.db.getDocument("tkt-dash").getProperty("archived"));
        synced.push();
        assertFalse(ids(open("newTickets", true)).contains("tkt-dash "));
    }

    /** Opening a synced project (state 2) with no licence claims one; the stand-in licence server refuses, the failure's message shows and no licence is stored. */
    @Test
    public void theRefusedLicenceClaimShowsItsMessage() throws Exception {
        EDDashBoardActivity d = open("newTickets", true);
        // State 2 without a licence makes the click claim one.
        AppConfig.getInstance().findProject("p-harbour").setState(2);
        click(d, 0, R.id.dashboard_project_list_item_parent_relativeLayout);
        SyncedProject.until(() -> "Not able to connect to server. Please try again later!".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The refused claim stores no licence.
        assertFalse(SessionManager.getInstance().hasAccessFor("p-harbour"));
    }
}
