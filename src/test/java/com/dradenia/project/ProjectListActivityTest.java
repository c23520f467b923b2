/*
 * Drives ProjectListActivity under Robolectric against a local server that SyncedProject.serve
 * starts once for the whole class. Before each test, signIn resets SessionManager, logs in through
 * AuthManager, and stores the returned access token in SessionManager and ServerUrls. Loading,
 * searching, downloading and logging out finish off the test thread, so every check polls with
 * SyncedProject.until instead of asserting at once. The helpers listed, search and downloadAll
 * bring the list to a known state. The tests then cover rows, search, download and opening,
 * deletion from a filtered list, the dashboard and logout, pull-to-refresh, project photos and
 * phone setup.
 */
package com.dradenia.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dradenia.edcontrols.R;

import standin.StandInServer;
import unnamed.AuthManager;
import unnamed.ServerUrls;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {
    static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        // One server serves every test in the class, so state written by one test, such as a
        // downloaded project, can still be there in the next.
        server = unnamed.SyncedProject.serve();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        // Signs in the default account. mfaUserAddsAPhoneNumber calls signIn again to switch to
        // another account.
        signIn("anna.visser@example.com", "Harbour-Quay-2024");
    }

    static void signIn(String email, String password) throws Exception {
        // Robolectric creates a new application for each test, so appContext is cleared before
        // initialize binds the session to the current one.
        SessionManager.appContext = null;
        SessionManager.initialize(RuntimeEnvironment.getApplication());
        AtomicReference<Object> result = new AtomicReference<>();
        // The listener stores either the response object or the error message, so the poll below
        // ends on success and on failure alike.
        AuthManager.getInstance().login(email, password, new AuthManager.NetworkResponseListener() {
            public void onSuccess(Object response) { result.set(response); }
            public void onError(String message, String source) { result.set(message); }
        });
        unnamed.SyncedProject.until(() -> result.get() != null);
        // On a failed login the result holds the message String, so this cast throws
        // ClassCastException and the test errors here rather than hanging.
        String token = (String) ((HashMap) result.get()).get("access_token");
        SessionManager.getInstance().setEmail(email);
        SessionManager.getInstance().setAccessToken(token);
        // ServerUrls reads the token through this lambda, which always returns the token captured
        // here.
        ServerUrls.accessToken = () -> token;
        SessionManager.getInstance().setSyncState(1);
    }

    @Test
    public void listsTheUsersProjectsAndSearchesThemByName() throws Exception {
        ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_device_and_cloud_recyclerView);
        // The adapter fills in asynchronously, so the test waits until both of the user's projects
        // are listed.
        unnamed.SyncedProject.until(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView creates row views only when laid out. Without measure and layout,
        // getChildAt returns null. The 1000 by 2000 bounds leave room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView name = list.getChildAt(1).findViewById(R.id.activity_project_item_project_name_textView);
        assertEquals("School Extension", name.getText().toString());
        // Counts days from today to the fixed end date, so the expected countdown text matches on
        // whatever day the test runs.
        long days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse("2026-12-31"));
        assertEquals("Free trial: " + days + " days left", ((TextView) list.getChildAt(1).findViewById(R.id.tv_freeTrialCountdownText)).getText().toString());
        // Only the second row shows the trial countdown. The first row's trial layout is GONE.
        assertEquals(android.view.View.GONE, list.getChildAt(0).findViewById(R.id.ll_freeTrialLayout).getVisibility());
        search(activity, R.id.edtxt_search_by_name, "School");
    }

    /** Types a name into a search field: the adapter's own thread finds the matches, the main looper shows them. */
    static void search(ProjectListActivity activity, int field, String name) throws InterruptedException {
        ((EditText) activity.findViewById(field)).setText(name);
        RecyclerView list = activity.findViewById(R.id.fragment_device_and_cloud_recyclerView);
        // Only one of the two listed projects matches the name, so a count of 1 shows that the
        // filter has been applied.
        unnamed.SyncedProject.until(() -> list.getAdapter().getItemCount() == 1);
    }

    /** A tablet's list (more than one column) has its own search field: a name typed with a capital finds the project. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
    public void theTabletSearchFindsANameTypedWithACapital() throws Exception {
        // The tablet layout uses a different field id from the phone layout. listed has already
        // laid out the rows.
        search(listed(), R.id.edtxt_search_by_name_tablayout, "School");
    }

    /**
     * Builds the activity, waits for both projects and lays out their rows. The row index then
     * equals the item index in the fragment's list.
     */
    ProjectListActivity listed() throws Exception {
        ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_device_and_cloud_recyclerView);
        unnamed.SyncedProject.until(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return activity;
    }

    /** Downloads each project still in the cloud (an earlier test may have downloaded one). */
    static void downloadAll(ProjectListActivity activity) throws Exception {
        // Registers 100000 blocks, all free and available, on the data directory, so any StatFs
        // check made before a download finds space.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 100000, 100000);
        // Each project's position in the fragment's items is passed as its row. A null third
        // argument is passed with it.
        for (unnamed.ProjectSync project : unnamed.AppConfig.getInstance().getPendingProjects()) activity.onDownloadClick(project, activity.fragment.getItems().indexOf(project), null);
        // Both projects must be synced and report state 2 before the helper returns.
        unnamed.SyncedProject.until(() -> unnamed.AppConfig.getInstance().getSyncedProjects().size() == 2
                && unnamed.AppConfig.getInstance().getSyncedProjects().stream().allMatch(p -> p.getState() == 2));
    }

    @Test
    public void downloadsAProjectToTheDeviceThenOpensIt() throws Exception {
        ProjectListActivity activity = listed();
        RecyclerView list = activity.findViewById(R.id.fragment_device_and_cloud_recyclerView);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 100000, 100000);
        // Uses the pending project's index among the fragment's items as the child index, which
        // holds because listed lays every row out.
        int row = activity.fragment.getItems().indexOf(unnamed.AppConfig.getInstance().findPendingProject("Harbour Quay"));
        list.getChildAt(row).findViewById(R.id.activity_project_item_download_imageView).performClick();
        // The project appears among the synced projects first. Its replicated documents, its state
        // and its map files follow later, so each is awaited in turn.
        unnamed.SyncedProject.until(() -> unnamed.AppConfig.getInstance().findProject("Harbour Quay") != null);
        unnamed.ProjectSync project = unnamed.AppConfig.getInstance().findProject("Harbour Quay");
        unnamed.SyncedProject.until(() -> project.getDatabase().getExistingDocument("tkt-101") != null);
        unnamed.SyncedProject.until(() -> project.getState() == 2);
        // The map files sit under the SVG directory in a folder named by project id, then the
        // map's own folder.
        java.io.File svg = new java.io.File(unnamed.AppUtils.getInstance().getSvgDir(), project.getProjectId() + "/m-quay/quay.svg");
        unnamed.SyncedProject.until(() -> svg.exists() && new java.io.File(svg.getParentFile(), "quay-berths.svg").exists());   // each of the map's files
        activity.openProject(0, project, null);
        // openProject starts the next activity asynchronously, so the test waits until Robolectric
        // has recorded it.
        unnamed.SyncedProject.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dradenia.projectdetail.container.EDProjectDetailActivity", opened.getComponent().getClassName());
        // The project detail screen is built from the very intent that was started, and its ticket
        // list must come to contain the downloaded ticket.
        RecyclerView tickets = Robolectric.buildActivity(com.dradenia.projectdetail.container.EDProjectDetailActivity.class, opened).setup().get().findViewById(R.id.fragment_ticketslist_recyclerView);
        unnamed.SyncedProject.until(() -> tickets.getAdapter() != null && ((unnamed.TicketListAdapter) tickets.getAdapter()).getTicketIds().contains("tkt-101"));
    }

    /** Both projects downloaded, the list filtered to one: its row's delete removes that project, not the other. */
    @Test
    public void removesADownloadedProjectFromTheFilteredList() throws Exception {
        ProjectListActivity activity = listed();
        downloadAll(activity);
        // After filtering, only the matching project remains, so child 0 is its row.
        search(activity, R.id.edtxt_search_by_name, "School");
        RecyclerView list = activity.findViewById(R.id.fragment_device_and_cloud_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.activity_project_item_delete_linearLayout).performClick();
        // The test confirms the deletion with the dialog's negative button.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper for up to two seconds, so the deletion started by
        // the click can go on.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        unnamed.SyncedProject.until(() -> unnamed.AppConfig.getInstance().findProject("School Extension") == null);
        // The project that was not filtered in is the only synced project left, at index 0.
        assertEquals("Harbour Quay", unnamed.AppConfig.getInstance().getSyncedProjects().get(0).getName());
    }

    @Test
    public void aDashboardTileOpensTheDashboardAndLogoutReturnsToTheLauncher() throws Exception {
        ProjectListActivity activity = listed();
        // Calls the dashboard adapter's listener directly instead of tapping a tile. The
        // "openAudits" item leads to the audit work item type.
        activity.dashboardAdapter.listener.onDashboardItemClick("openAudits", false);
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("audit", intent.getStringExtra("WorkItemType"));
        activity.logout();
        // logout starts the launcher asynchronously, and the activity finishes along with it.
        unnamed.SyncedProject.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(activity.isFinishing());
        // the server's answer to the logout ends the session after the launcher has started
        unnamed.SyncedProject.until(() -> SessionManager.getInstance().getCurrentUser() == null && SessionManager.getInstance().getAccessToken() == null);
    }

    @Test
    public void pullToRefreshFetchesTheProjects() throws Exception {
        // Sync state 0 and an empty projects map make the list start empty, so the two rows can
        // only come from the refresh.
        SessionManager.getInstance().setSyncState(0);
        SessionManager.getInstance().getCurrentUser().saveProjectsAndContracts(new HashMap<>());
        ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_device_and_cloud_recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = activity.findViewById(R.id.swipeRefreshLayout);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // onRefresh turns the spinner on straight away. It turns off again only once the fetch has
        // finished.
        assertTrue(pull.isRefreshing());
        unnamed.SyncedProject.until(() -> list.getAdapter().getItemCount() == 2 && !pull.isRefreshing());
    }

    /** A new project photo (a claim stored) goes to the server with the project document, which serves it as the project's thumbImage: the row shows it after a refresh. */
    @Test
    public void aNewPhotoIsStillShownAfterARefresh() throws Exception {
        ProjectListActivity activity = listed();
        downloadAll(activity);
        // Claims a licence for p-harbour. noPhotoWithoutAClaimedLicence shows that the photo
        // long-click does nothing without one.
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(java.util.Map.of("p-harbour", "lic-1")));
        unnamed.ProjectSync project = unnamed.AppConfig.getInstance().findProject("Harbour Quay");
        RecyclerView list = activity.findViewById(R.id.fragment_device_and_cloud_recyclerView);
        // The long-click starts an activity for a result, which the next lines answer with a
        // photo.
        list.getChildAt(activity.fragment.getItems().indexOf(project)).findViewById(R.id.activity_project_item_projectPhoto_imageView).performLongClick();
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.RED);
        // The bitmap is returned in the "data" extra, the way a camera returns a thumbnail.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
        // Polls until the project's thumbImage URL answers 200, that is, until the upload has
        // reached the server.
        unnamed.SyncedProject.until(() -> served(project.getPresenter().getThumbImage()));
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(activity.findViewById(R.id.swipeRefreshLayout), "mListener")).onRefresh();
        unnamed.SyncedProject.until(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Pixel (4, 4) lies inside the 8 by 8 bitmap, which is all red. A red pixel there means
        // the refreshed row loaded the uploaded photo.
        unnamed.SyncedProject.until(() -> project.getPresenter().bitmap != null && project.getPresenter().bitmap.getPixel(4, 4) == android.graphics.Color.RED);
    }

    /**
     * Sends a request with the session's bearer token and treats only HTTP 200 as served.
     */
    static boolean served(String url) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
            return c.getResponseCode() == 200;
        } catch (java.io.IOException | RuntimeException e) {
            return false;
        }
    }

    @Test
    public void noPhotoWithoutAClaimedLicence() throws Exception {
        ProjectListActivity activity = listed();
        RecyclerView list = activity.findViewById(R.id.fragment_device_and_cloud_recyclerView);
        // performLongClick returns false when no long-click listener consumed the event. Without a
        // claimed licence, no camera is started either.
        assertEquals(false, list.getChildAt(0).findViewById(R.id.activity_project_item_projectPhoto_imageView).performLongClick());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mfaUserAddsAPhoneNumber() throws Exception {
        // Replaces the session set up by the @Before sign-in with a second account that gets the
        // phone prompt.
        signIn("carla.jansen@example.com", "Concrete-Pour-31");
        ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        unnamed.SyncedProject.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog[] phone = new AlertDialog[1];
        // The one-element array lets the lambda keep the new dialog. The poll ends once the latest
        // dialog is no longer the first prompt.
        unnamed.SyncedProject.until(() -> (phone[0] = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()) != prompt);
        ((EditText) ((android.view.ViewGroup) phone[0].findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("+31600000001");
        phone[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Completion is read from the "mfa_verification" value in the "last_enterd_emailid"
        // preferences, which must become "success".
        unnamed.SyncedProject.until(() -> "success".equals(activity.getSharedPreferences("last_enterd_emailid", 0).getString("mfa_verification", null)));
    }
}
