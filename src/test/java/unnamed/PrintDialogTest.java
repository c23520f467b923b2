/*
 * Starts one test server for the whole class. Before each test it signs in, pulls the harbour
 * project into a local database, selects it and opens the print dialog for two of its tickets. The
 * server's stored uploads are reached through reflection on its private map and cleared per test,
 * so each test sees only the jobs its own send produced. The helpers pump the main looper while
 * waiting for the dialog's layouts or for a job, and the tests then read the job body or the
 * dialog's refusal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.dradenia.customviews.AutoCompleteTokenTextView;
import com.dradenia.edcontrols.R;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Printing from the print dialog: what the server is sent, and the dialog's own checks before it sends. */
@RunWith(RobolectricTestRunner.class)
public class PrintDialogTest {
    static final String ANNA = "anna.visser@example.com";
    /**
     * Shared by every test and started only once, so anything stored on it carries over between
     * tests unless cleared.
     */
    static StandInServer server;
    /**
     * Holds the server's own map object rather than a copy, so clearing it empties the server's
     * store and new uploads appear here.
     */
    Map<String, byte[]> jobs;
    Dialog dialog;

    @BeforeClass
    public static void start() throws Exception {
        server = SyncedProject.serve();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void openDialog() throws Exception {
        SessionManager.initialize(RuntimeEnvironment.getApplication()).setEmail(ANNA);
        // The login's access token feeds both the token supplier used by the app and the
        // Authorization header of the pull below.
        String token = (String) ((HashMap<?, ?>) ServerApiTest.login(ANNA, "Harbour-Quay-2024")).get("access_token");
        ServerUrls.accessToken = () -> token;
        ProjectSync project = new ProjectSync("ed_p_harbour", CoreChainTest.properties("p-harbour", null));
        Database db = new Manager(new CouchbaseContext(RuntimeEnvironment.getApplication()), null).getDatabase("ed_p_harbour");
        ProjectPullTest.run(db.createPullReplication(new java.net.URL(server.url() + "/sync/ed_p_harbour")), Map.of("Authorization", "Bearer " + token));
        project.setDatabase(db);
        AppConfig.getInstance().selectProject(project);
        Field blobs = StandInServer.class.getDeclaredField("blobs");
        blobs.setAccessible(true);
        jobs = (Map<String, byte[]>) blobs.get(server);
        jobs.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only tkt-101 and tkt-103 are handed to the dialog, so a job that names tkt-102 would
        // show more tickets printed than were chosen.
        new PrintDialogPresenter().startWithMessage(activity, "ticket", Arrays.asList("tkt-101", "tkt-103"), "last-modified", "desc");
        dialog = ShadowDialog.getLatestDialog();
    }

    void idleWhile(java.util.function.BooleanSupplier waiting) throws InterruptedException {
        // Runs at most 400 rounds of idling plus a 5 ms sleep, roughly 2 s. It returns without
        // failing when the condition still holds, so callers must assert afterwards.
        for (int i = 0; i < 400 && waiting.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    void send() throws InterruptedException {
        dialog.findViewById(R.id.print_dialog_layout_send_textView).performClick();
        idleWhile(jobs::isEmpty);
    }

    void awaitLayouts() throws InterruptedException {
        TextView name = dialog.findViewById(R.id.print_dialog_layout_selectedLayoutName_textView);
        // The selected-layout name stays empty until the dialog has loaded its layouts;
        // withoutLayoutNothingIsSent relies on a send made before that producing no job.
        idleWhile(() -> name.getText().length() == 0);
    }

    @Test
    public void printSendsTheChosenTicketsWithTheChosenLayout() throws Exception {
        awaitLayouts();
        send();
        assertEquals(1, jobs.size());
        String job = new String(jobs.values().iterator().next(), StandardCharsets.UTF_8);
        // The trailing semicolon makes each check match an id as a whole field, so tkt-101 cannot
        // match as the start of a longer id.
        assertTrue(job, job.contains("tkt-101;") && job.contains("tkt-103;") && !job.contains("tkt-102;"));
        assertTrue(job, job.contains("\"pictureType\":\"1-picture\"") && job.contains("\"to\":[\"" + ANNA + "\"]"));
    }

    @Test
    public void anExcelExportIsOneExportOfTheChosenTickets() throws Exception {
        awaitLayouts();
        pickExcelLayout();
        send();
        // A second wait gives a duplicate upload time to arrive before the count is checked, and
        // the key set serves as the failure message.
        idleWhile(() -> jobs.size() < 2);
        assertEquals(jobs.keySet().toString(), 1, jobs.size());
        String export = new String(jobs.values().iterator().next(), StandardCharsets.UTF_8);
        assertTrue(export, export.contains("tkt-101;") && export.contains("tkt-103;") && export.contains("\"mailto\":\"" + ANNA + "\""));
    }

    @Test
    public void anExcelExportGoesToTheRecipientChosenBeforeSending() throws Exception {
        awaitLayouts();
        AutoCompleteTokenTextView to = dialog.findViewById(R.id.print_dialog_layout_ToEmail_autoCompleteTextView);
        // Clearing the field and idling removes the signed-in user's address, which the dialog
        // otherwise sends to, so the added contact becomes the only recipient.
        to.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        com.dradenia.model.UserContactInfoModel bert = new com.dradenia.model.UserContactInfoModel();
        bert.email = "bert.bouwer@example.com";
        bert.name = "bert.bouwer";
        to.addObjectSync(bert);
        pickExcelLayout();
        send();
        String export = new String(jobs.values().iterator().next(), StandardCharsets.UTF_8);
        assertTrue(export, export.contains("\"mailto\":\"bert.bouwer@example.com\""));
    }

    private void pickExcelLayout() {
        dialog.findViewById(R.id.print_dialog_layout_selectedLayoutContainerView).performClick();
        androidx.recyclerview.widget.RecyclerView layouts = dialog.findViewById(R.id.print_dialog_layout_layoutNameSuggestions_recyclerView);
        // measure(0, 0) passes unspecified specs. The manual layout at 400 by 2000 px makes the
        // list create views for its rows, so index 2, the third offered layout, has a child to
        // click.
        layouts.measure(0, 0);
        layouts.layout(0, 0, 400, 2000);
        layouts.getChildAt(2).performClick();
    }

    @Test
    public void withoutLayoutNothingIsSent() throws Exception {
        send();
        // awaitLayouts is not called here, so send() waits all 400 rounds for a job that never
        // arrives.
        assertTrue(jobs.isEmpty());
    }

    @Test
    public void withoutRecipientTheDialogRefuses() throws Exception {
        awaitLayouts();
        ((AutoCompleteTokenTextView) dialog.findViewById(R.id.print_dialog_layout_ToEmail_autoCompleteTextView)).setText("");
        shadowOf(Looper.getMainLooper()).idle();
        send();
        assertTrue(jobs.isEmpty());
        assertEquals("Please enter recipient email address", ShadowToast.getTextOfLatestToast());
    }
}
