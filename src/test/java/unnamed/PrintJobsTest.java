/*
 * Each test reaches a print action through the app's own screens of a freshly synced harbour
 * project: dashboard rows, the audit and ticket lists, search results and detail screens. The
 * static print helper sends the open dialog and drains every upload the test server stored under a
 * /print/ key. It splits the result into report rows and options JSON, which assertTicketReport
 * and assertAuditReport check against one ticket or one audit. Setup rebuilds session and sync
 * state for each test, and teardown stops that test's server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.customviews.AutoCompleteTokenTextView;
import com.dradenia.edcontrols.R;
import com.dradenia.edscore.dashboard.EDDashBoardActivity;
import com.dradenia.project.ProjectListActivity;
import com.dradenia.projectdetail.audit.EDAuditSearchActivity;
import com.dradenia.projectdetail.auditdetail.EDAuditDetailActivity;
import com.dradenia.projectdetail.container.EDProjectDetailActivity;
import com.dradenia.projectdetail.ticket.EDTicketSearchActivity;
import com.dradenia.projectdetail.ticketdetail.EDSearchTicketDetailActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Each print entry point of a synced project: the report the server makes names exactly the chosen tickets or audit, as last synced, and the layout. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {
    SyncedProject synced;

    @Before
    public void sync() throws Exception {
        SessionManager.appContext = null;   // this test's application (its screen size) and a fresh session
        synced = SyncedProject.harbour();
        SessionManager.getInstance().setSyncState(1);
        SessionManager.getInstance().setAutoSyncEnabled(true);
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    /** Sends the open print dialog with the layout it offers first; returns the server's report: its rows, and its options. */
    static String[] print(SyncedProject synced) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView layout = dialog.findViewById(R.id.print_dialog_layout_selectedLayoutName_textView);
        // The layout name fills in only once the dialog has its layouts, so sending is held back
        // until then.
        SyncedProject.until(() -> layout.getText().length() > 0);
        dialog.findViewById(R.id.print_dialog_layout_send_textView).performClick();
        // The toast and the store are read only after the dialog has closed.
        SyncedProject.until(() -> !dialog.isShowing());
        assertEquals("Your request has been placed successfully", ShadowToast.getTextOfLatestToast());
        Field blobs = StandInServer.class.getDeclaredField("blobs");
        blobs.setAccessible(true);
        // The && stops before the append for any key not under /print/, and append never returns
        // null. Exactly the print entries are therefore both collected and removed, and removing
        // them keeps a later print() in the same test from reading them again.
        StringBuilder reports = new StringBuilder();
        ((Map<String, byte[]>) blobs.get(synced.server)).entrySet().removeIf(job -> job.getKey().startsWith("/print/")
                && reports.append(new String(job.getValue(), StandardCharsets.UTF_8)) != null);
        // The collected bodies are split at a blank line followed by "options;". For one job, part
        // 0 is the header and rows and part 1 is the options JSON; more jobs in the store would
        // yield more parts.
        return reports.toString().split("\n\noptions;");
    }

    /** The ticket's report row and a compact layout (one picture a ticket). */
    static void assertTicketReport(String[] report, String row) {
        // Example: the row for tkt-101 ending in ";started" must be the only row under the header,
        // and the options must list ["tkt-101"], the row's first field. The options text serves as
        // the failure message.
        assertEquals(report[1], "id;type;title;state\n" + row, report[0]);
        JsonObject options = JsonParser.parseString(report[1]).getAsJsonObject();
        assertEquals("[\"" + row.split(";")[0] + "\"]", options.get("tickets").toString());
        assertEquals("1-picture", options.get("pictureType").getAsString());
    }

    /** One audit's report row, titled as on screen, and the standard layout (no timeline, no tickets). */
    static void assertAuditReport(String[] report, String title) {
        String[] rows = report[0].split("\n");
        // Exactly two lines, the header and one audit, so a report holding several audits fails
        // here.
        assertEquals(report[0], 2, rows.length);
        String id = rows[1].split(";")[0];
        assertTrue(rows[1], rows[1].startsWith(id + ";IB.EdBundle.Document.Audit;" + title + ";"));
        JsonObject options = JsonParser.parseString(report[1]).getAsJsonObject();
        assertEquals("[\"" + id + "\"]", options.get("audits").toString());
        // Both flags must be false; if either is true the or yields true and the assertion fails.
        assertEquals(false, options.get("timeLine").getAsBoolean() || options.get("ticketPrint").getAsBoolean());
    }

    static RecyclerView laidOut(RecyclerView list) {
        // A zero measure spec is unspecified. Laying out at 1000 by 3000 px makes the list create
        // views for the rows that fit, so getChildAt can find them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    static RecyclerView search(AppCompatActivity screen, String text) throws Exception {
        EditText field = screen.findViewById(R.id.fragment_ticket_search_editText);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = screen.findViewById(R.id.fragment_ticket_search_recyclerView);
        // laidOut runs inside the polled condition, so each check lays the list out again and
        // picks up rows the search has added since the last check.
        SyncedProject.until(() -> laidOut(found).getChildCount() > 0);
        return found;
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the next intent off the source activity's shadow queue, so
        // each started intent can be followed only once.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aDashboardRowPrintsItsTicket() throws Exception {
        ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        // The list loads two projects of its own, and the synced harbour project is then added to
        // that loaded list, making three.
        SyncedProject.until(() -> AppConfig.getInstance().getProjects().size() == 2);
        AppConfig.getInstance().getProjects().add(synced.project);
        list.dashboardAdapter.listener.onDashboardItemClick("newTickets", false);
        EDDashBoardActivity d = next(list, EDDashBoardActivity.class);
        SyncedProject.until(() -> d.viewHolder.progressBar.getVisibility() != View.VISIBLE);
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(Map.of("p-harbour", "lic-1")));
        // The list is laid out again after the first row's click, so the row at adapter position 1
        // has a view holder to click.
        laidOut(d.viewHolder.recyclerView).getChildAt(0).findViewById(R.id.dashboard_project_list_item_parent_relativeLayout).performClick();
        laidOut(d.viewHolder.recyclerView).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.fragment_tickets_list_item_printOnSwipe_container_view).performClick();
        assertTicketReport(print(synced), "tkt-101;IB.EdBundle.Document.Ticket;Loose railing;started");
    }

    /** Jobs 30 and 34: both projects downloaded, the school's open; the harbour's audit opens from the dashboard with its title and prints. */
    @Test
    public void aDashboardAuditOfTheProjectNotOpenOpensAndPrints() throws Exception {
        ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        SyncedProject.until(() -> AppConfig.getInstance().getProjects().size() == 2);
        // The harbour entry gets the synced database, while the school project, with a database
        // opened by the repository, becomes the selected project. The audit that opens and prints
        // still comes from the harbour data.
        AppConfig.getInstance().getDatabaseHelper("p-harbour").setDatabase(synced.db);
        ProjectSync school = AppConfig.getInstance().getDatabaseHelper("p-school");
        school.setDatabase(DocumentRepository.getInstance().openProjectDatabase("ed_p_school", null, true));
        AppConfig.getInstance().selectProject(school);
        list.dashboardAdapter.listener.onDashboardItemClick("openAudits", false);
        EDDashBoardActivity d = next(list, EDDashBoardActivity.class);
        SyncedProject.until(() -> d.viewHolder.progressBar.getVisibility() != View.VISIBLE);
        laidOut(d.viewHolder.recyclerView).getChildAt(0).findViewById(R.id.dashboard_project_list_item_parent_relativeLayout).performClick();
        laidOut(d.viewHolder.recyclerView).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.fragment_audit_list_item_foreground_container_view).performClick();
        EDAuditDetailActivity audit = next(d, EDAuditDetailActivity.class);
        assertEquals("Weekly safety walk", ((EditText) audit.findViewById(R.id.audit_info_layout_title_editText)).getText().toString());
        audit.findViewById(R.id.audit_info_layout_print_imageView).performClick();
        assertAuditReport(print(synced), "Weekly safety walk");
    }

    EDProjectDetailActivity tab(int index) {
        UserDocumentStore user = SessionManager.getInstance().getCurrentUser();
        // Without this contract with the audits module and the licence claim for p-harbour, the
        // screen shows a single tab (as ProjectDetailTest asserts), so tab(1) would have nothing
        // to select.
        user.saveProjectsAndContracts(new HashMap<>(Map.of("projects", Map.of(), "contracts", Map.of("c-north", Map.of("module", Map.of("audits", true))))));
        user.addClaimedContracts(new HashMap<>(Map.of("p-harbour", "lic-1")));
        EDProjectDetailActivity screen = synced.projectScreen();
        ((TabLayout) screen.findViewById(R.id.tabLayout_activity_main)).getTabAt(index).select();
        return screen;
    }

    View firstAudit(EDProjectDetailActivity screen) throws Exception {
        RecyclerView audits = screen.findViewById(R.id.fragment_audits_recyclerView);
        // Waits until the laid-out audit list has a row, and returns that first row so its title
        // and containers can be used afterwards.
        SyncedProject.until(() -> laidOut(audits).getChildCount() > 0);
        return audits.getChildAt(0);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.fragment_audit_list_item_auditTitleTextView)).getText().toString();
    }

    @Test
    public void theAuditListPrintsTheSwipedAudit() throws Exception {
        View row = firstAudit(tab(1));
        row.findViewById(R.id.fragment_audit_list_item_printOnSwipe_container_view).performClick();
        // The expected title is read from the row itself, so the check holds for whichever audit
        // the list shows first.
        assertAuditReport(print(synced), title(row));
    }

    @Test
    public void theAuditScreenPrintsItsAuditForTheRecipientInTo() throws Exception {
        EDProjectDetailActivity screen = tab(1);
        View row = firstAudit(screen);
        row.findViewById(R.id.fragment_audit_list_item_foreground_container_view).performClick();
        EDAuditDetailActivity audit = next(screen, EDAuditDetailActivity.class);
        audit.findViewById(R.id.audit_info_layout_print_imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SyncedProject.until(() -> dialog.<TextView>findViewById(R.id.print_dialog_layout_selectedLayoutName_textView).getText().length() > 0);
        AutoCompleteTokenTextView to = dialog.findViewById(R.id.print_dialog_layout_ToEmail_autoCompleteTextView);
        // The default recipient is cleared, then the address is typed, the cursor moved to the end
        // and the entry committed with the done action. The report's "to" must then hold only that
        // address.
        to.setText("");
        to.append("ben.smit@example.com");
        to.setSelection(to.length());
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        System.out.println("DBG to " + to.getTokens());
        String[] report = print(synced);
        assertAuditReport(report, title(row));
        assertEquals("[\"ben.smit@example.com\"]", JsonParser.parseString(report[1]).getAsJsonObject().get("to").toString());
    }

    @Test
    public void theAuditSearchPrintsTheFoundAudit() throws Exception {
        EDProjectDetailActivity screen = tab(1);
        screen.findViewById(R.id.fragment_audits_header_search_imageView).performClick();
        View row = search(next(screen, EDAuditSearchActivity.class), "walk").getChildAt(0);
        row.findViewById(R.id.fragment_audit_list_item_printOnSwipe_container_view).performClick();
        assertAuditReport(print(synced), "Weekly safety walk");
    }

    /**
     * Runs with the 720dp-wide landscape resource qualifiers, and the button-order check below
     * applies under that configuration.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void theTicketListPrintsTheTicketsItShowsUnlessPrintingIsOff() throws Exception {
        EDProjectDetailActivity screen = tab(0);
        // After the completed checkbox is clicked, the printed report names tkt-102 in the
        // completed state as its only ticket.
        screen.findViewById(R.id.fragment_tickets_header_checkBox_completed).performClick();
        View print = screen.findViewById(R.id.fragment_tickets_header_print_imageView);
        assertEquals(View.VISIBLE, print.getVisibility());
        print.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View cancel = dialog.findViewById(R.id.print_dialog_layout_cancel_textView), export = dialog.findViewById(R.id.print_dialog_layout_export_title_textView);
        // From left to right the buttons must be cancel, export, send: cancel ends before export
        // starts, and export ends before send starts. The two compared edges form the failure
        // message.
        assertTrue(cancel.getRight() + " " + export.getLeft(), cancel.getRight() < export.getLeft() && export.getRight() < dialog.findViewById(R.id.print_dialog_layout_send_textView).getLeft());
        assertTicketReport(print(synced), "tkt-102;IB.EdBundle.Document.Ticket;Missing sign;completed");

        // The flag is set on the project's presenter before tab(0) builds a fresh screen, whose
        // print icon must then be gone.
        synced.project.getPresenter().properties.put("printDisabled", true);
        assertEquals(View.GONE, tab(0).findViewById(R.id.fragment_tickets_header_print_imageView).getVisibility());
    }

    @Test
    public void theTicketSearchAndTheFoundTicketsScreenPrintTheTicket() throws Exception {
        synced.project.getPresenter().getRoles().put("accountable", true);   // she finds tickets she takes no part in
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(Map.of("p-harbour", "lic-1")));
        AppConfig.getInstance().getProjects().add(synced.project);
        EDProjectDetailActivity screen = tab(0);
        screen.findViewById(R.id.fragment_tickets_header_search_imageView).performClick();
        EDTicketSearchActivity search = next(screen, EDTicketSearchActivity.class);
        View row = search(search, "broken").getChildAt(0);
        row.findViewById(R.id.fragment_tickets_list_item_printOnSwipe_container_view).performClick();
        assertTicketReport(print(synced), "tkt-det;IB.EdBundle.Document.Ticket;Broken bollard;created");

        row.findViewById(R.id.fragment_tickets_list_item_foreground_container_view).performClick();
        EDSearchTicketDetailActivity ticket = next(search, EDSearchTicketDetailActivity.class);
        // The print icon is pressed only once the detail fragment's ticket field is set.
        TicketDetailFragment detail = (TicketDetailFragment) ticket.getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container);
        SyncedProject.until(() -> detail.ticket != null);
        ticket.findViewById(R.id.ticket_detail_layout_print_imageView).performClick();
        assertTicketReport(print(synced), "tkt-det;IB.EdBundle.Document.Ticket;Broken bollard;created");

        ((EditText) ticket.findViewById(R.id.ticket_detail_layout_title_editText)).setText("Bollard 7 replaced");   // edited, synced up, printed again
        shadowOf(ticket).clickMenuItem(R.id.action_save_ticket);
        // Polls the local document until its content title holds the new text, so the push below
        // carries the edit.
        SyncedProject.until(() -> "Bollard 7 replaced".equals(((Map<?, ?>) synced.db.getExistingDocument("tkt-det").getProperty("content")).get("title")));
        // Reports show a ticket as last synced, so the edit is pushed with the same bearer token,
        // through the helper that runs the pulls, before printing again.
        ProjectPullTest.run(synced.db.createPushReplication(new java.net.URL(synced.server.url() + "/sync/ed_p_harbour")), Map.of("Authorization", "Bearer " + synced.token));
        ticket.findViewById(R.id.ticket_detail_layout_print_imageView).performClick();
        assertTicketReport(print(synced), "tkt-det;IB.EdBundle.Document.Ticket;Bollard 7 replaced;created");
    }
}
