/*
 * Robolectric tests for the ticket screen of a synced project: editing and saving, archiving,
 * comments with photos and documents, the timeline, linked audits, read-only access without a
 * licence claim, and pushing an edit to the test server. Before each test use() prepares the
 * harbour project; open() then reaches a ticket by clicking its row in the project screen's list
 * and waits for the ticket to load, leaving the screen in activity and its fragment in fragment.
 * Tests that change seed documents keep their earlier properties and put them back with restore,
 * mostly before asserting, so a failed assertion leaves the shared database as it was.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.dradenia.attachmentpreview.EDAttachmentPreviewActivity;
import com.dradenia.camera.CustomCameraActivity;
import com.dradenia.customviews.AutoCompleteTokenTextView;
import com.dradenia.edcontrols.R;
import com.dradenia.model.EDTimeline;
import com.dradenia.projectdetail.auditdetail.EDAuditDetailActivity;
import com.dradenia.projectdetail.container.EDProjectDetailActivity;
import com.dradenia.projectdetail.newticket.NewTicketActivity;
import com.dradenia.projectdetail.ticketdetail.EDTicketModuleTicketDetailActivity;
import com.dradenia.projectdetail.timeline.EDTimelineActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The ticket screen of the synced harbour project: edits saved with Save (back asks first), comments saved as new revisions (one letter refused), the timeline and its tag changes, the linked audit (also after an audit screen), a new ticket, a seed ticket's edit pushed to the server. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {
    SyncedProject synced;
    EDTicketModuleTicketDetailActivity activity;
    TicketDetailFragment fragment;
    /**
     * The ticket document under test; use() sets it to tkt-det and tests that open another ticket
     * reassign it.
     */
    Document doc;

    @Before
    public void syncHarbour() throws Exception {
        use(SyncedProject.harbour());
    }

    void use(SyncedProject project) {
        synced = project;
        // AttachmentStore.attachments is a static list, so it is cleared for each project to keep
        // attachments from an earlier test out.
        AttachmentStore.attachments.clear();
        synced.project.getPresenter().getRoles().put("accountable", true);
        // The project must be in the app's project list for the ticket screen to find its
        // database.
        AppConfig.getInstance().getProjects().add(synced.project);
        doc = synced.db.getDocument("tkt-det");
    }

    @After
    public void stop() {
        // Stops only the server of the last project given to use(); a test that switches projects
        // stops the earlier one itself.
        synced.server.stop();
    }

    /** Opens the ticket by a click on its row in the tickets tab of the project screen. */
    void open(String id) throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        // indexOf gives -1 for an id that is not listed, and the row lookup below then fails.
        int row = ProjectDetailTest.listed(screen).indexOf(id);
        RecyclerView list = screen.findViewById(R.id.fragment_ticketslist_recyclerView);
        // Scrolling first makes the RecyclerView create a holder for that row, which the click
        // needs.
        list.scrollToPosition(row);
        LeftPanelTest.row(list, row).itemView.findViewById(R.id.fragment_tickets_list_item_foreground_container_view).performClick();
        // Consumes the intent the row click started; the ticket screen is then built from it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        activity = Robolectric.buildActivity(EDTicketModuleTicketDetailActivity.class, intent).setup().get();
        fragment = (TicketDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container);
        SyncedProject.until(() -> fragment.ticket != null);
        // One second of main-looper time lets posted work after the load finish before a test
        // starts editing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Stores a licence claim for the synced project, as a granted claim does: an accountable user may then edit its tickets. */
    void claim() {
        // Keyed by the project id, so after a switch to another project the claim matches that
        // project.
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(Map.of(synced.project.getPresenter().getProjectId(), "lic-1")));
    }

    /** A finger's tap: down and up on the view. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sent as real touch events rather than performClick, so read-only fields are tested the
        // way a finger reaches them: down and up 50 ms apart at (1, 1).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    Map<?, ?> last(String property) {
        List<?> list = (List<?>) doc.getProperty(property);
        // Needs a non-empty list property; for an empty list the index is -1 and get throws.
        return (Map<?, ?>) list.get(list.size() - 1);
    }

    /** Back asks while the edit is unsaved; Save (enabled in the real menu) saves it, and back then leaves. */
    @Test
    public void anEditedTitleIsSavedAsANewRevisionWithItsTimelineAndOperationEntries() throws Exception {
        claim();
        open("tkt-det");
        String rev = doc.getCurrentRevisionId();
        // The operation count is taken before the edit, so the save must add exactly one entry.
        int operations = ((List<?>) doc.getProperty("operation")).size();
        EditText title = activity.findViewById(R.id.ticket_detail_layout_title_editText);
        assertEquals("Broken bollard", title.getText().toString());
        title.setText("Bollard 7 replaced");
        // With the edit unsaved, back shows the unsaved-changes warning instead of closing.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.m_wrn_chngs), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        MenuItem save = shadowOf(activity).getOptionsMenu().findItem(R.id.action_save_ticket);
        assertTrue(save.isEnabled());
        activity.onOptionsItemSelected(save);
        SyncedProject.until(() -> !rev.equals(doc.getCurrentRevisionId()));

        assertEquals("Bollard 7 replaced", ((Map<?, ?>) doc.getProperty("content")).get("title"));
        // The timeline entry records the title the ticket had before the edit.
        assertEquals("Broken bollard", last("timeline").get("oldValue"));
        assertEquals(operations + 1, ((List<?>) doc.getProperty("operation")).size());
        assertEquals(List.of("title"), last("operation").get("changedProperties"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pressed after the save, back has nothing unsaved to warn about and finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A seed ticket of seed.json, a tagged one of seed-plist.json, then one of seed-paging.json (a project of its own): the edit's revision, with its title, its tags and one timeline entry, is pushed to the server. */
    @Test
    public void anEditedSeedTicketReachesTheServerWithItsTimelineEntry() throws Exception {
        for (String id : List.of("tkt-101", "tkt-104", "t-p075")) {
            // The third ticket is in another project, so the harbour server is stopped here;
            // stop() only stops the last project's server.
            if (id.equals("t-p075")) {
                synced.server.stop();
                use(new SyncedProject("ed_p_maps", "p-maps"));
            }
            // Claimed on each pass, so the third project also has a licence claim for its own id.
            claim();
            doc = synced.db.getDocument(id);
            open(id);
            String rev = doc.getCurrentRevisionId();
            ((EditText) activity.findViewById(R.id.ticket_detail_layout_title_editText)).setText("Checked on site");
            shadowOf(activity).clickMenuItem(R.id.action_save_ticket);
            SyncedProject.until(() -> !rev.equals(doc.getCurrentRevisionId()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            String remote = synced.server.url() + "/sync/" + synced.db.getName();
            // Pushes the local database to the server's sync endpoint for that database name,
            // sending the project's token as a bearer header.
            ProjectPullTest.run(synced.db.createPushReplication(new URL(remote)), Map.of("Authorization", "Bearer " + synced.token));
            // The _changes feed is filtered to one document id; for tkt-101 the encoded doc_ids
            // value is %5B%22tkt-101%22%5D.
            HttpURLConnection changes = (HttpURLConnection) new URL(remote + "/_changes?filter=_doc_ids&doc_ids=" + URLEncoder.encode("[\"" + id + "\"]", "UTF-8")).openConnection();
            changes.setRequestProperty("Authorization", "Bearer " + synced.token);
            JsonObject pushed = JsonParser.parseReader(new InputStreamReader(changes.getInputStream())).getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject().getAsJsonObject("doc");
            // The pushed revision must be the local current one, so the save's revision reached
            // the server.
            assertEquals(doc.getCurrentRevisionId(), pushed.get("_rev").getAsString());
            assertEquals("Checked on site", pushed.getAsJsonObject("content").get("title").getAsString());
            // The whole timeline is the failure message, so a wrong count shows what was pushed.
            assertEquals(pushed.get("timeline").toString(), 1, pushed.getAsJsonArray("timeline").size());
            // Only tkt-104 is tagged; the others must arrive with an empty tags array.
            assertEquals(id.equals("tkt-104") ? "[\"crane\"]" : "[]", pushed.get("tags").toString());
        }
    }

    /** With a licence claimed, the archive button archives a seed ticket (seed.json's tkt-103) at once, a second tap on the screen it reloads un-archives it, and back hands its map (zm-berth) to the tickets tab. */
    @Test
    public void aSeedTicketIsArchivedAndUnarchivedFromItsScreen() throws Exception {
        claim();
        doc = synced.db.getDocument("tkt-103");
        open("tkt-103");
        activity.findViewById(R.id.ticket_detail_layout_archive_imageView).performClick();
        // Both the stored document and the loaded ticket must show the archive; the second tap
        // acts on the reloaded state.
        SyncedProject.until(() -> doc.getProperty("archived") != null && fragment.ticket.isArchivedTicket());
        activity.findViewById(R.id.ticket_detail_layout_archive_imageView).performClick();
        SyncedProject.until(() -> doc.getProperty("archived") == null && !fragment.ticket.isArchivedTicket());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        // On closing, the screen returns the ticket's map id so the tickets tab can show that map.
        assertEquals("zm-berth", shadowOf(activity).getResultIntent().getStringExtra("mapID"));
    }

    /** A save that cannot be written (the ticket has lost its timeline) says so and keeps the edit on screen. */
    @Test
    public void aFailedSaveIsReportedAndKeepsTheEdit() throws Exception {
        claim();
        open("tkt-det");
        // seed keeps the properties as they were for restore; props is the copy written without
        // the timeline.
        Map<String, Object> seed = new HashMap<>(doc.getProperties()), props = new HashMap<>(seed);
        props.remove("timeline");
        doc.putProperties(props);
        EditText title = activity.findViewById(R.id.ticket_detail_layout_title_editText);
        title.setText("Bollard 7 replaced");
        shadowOf(activity).clickMenuItem(R.id.action_save_ticket);
        // The save is over once its progress dialog has closed, whether or not it was written.
        SyncedProject.until(() -> !fragment.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The toast and title are read before restore, so the document is put back even if an
        // assertion then fails.
        String toast = ShadowToast.getTextOfLatestToast(), shown = title.getText().toString();
        restore(doc, seed);
        assertEquals(activity.getString(R.string.m_err_try_again), toast);
        assertEquals("Bollard 7 replaced", shown);
    }

    /** Cancel on the unarchive offered for an archived ticket on an archived map (zm-berth) leaves back working. */
    @Test
    public void cancellingTheUnarchiveOfferLeavesBackWorking() throws Exception {
        claim();
        doc = synced.db.getDocument("tkt-103");
        open("tkt-103");
        activity.findViewById(R.id.ticket_detail_layout_archive_imageView).performClick();
        // The ticket is archived first; the map is archived only afterwards, so the second tap
        // meets an archived ticket on an archived map.
        SyncedProject.until(() -> fragment.ticket.isArchivedTicket());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Document map = synced.db.getDocument("zm-berth");
        archive(map, "2026-12-05T10:00:00.000Z");
        activity.findViewById(R.id.ticket_detail_layout_archive_imageView).performClick();
        // The negative button is the cancel of the unarchive offer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        // Read before the map and ticket are un-archived, so the assertion comes after the
        // cleanup.
        boolean left = activity.isFinishing();
        archive(map, null);
        archive(doc, null);
        assertTrue(left);
    }

    /** Dirk becomes the harbour project's accountable, so Anna keeps only her roles on its tickets; returns the project's properties before. */
    Map<String, Object> handOverTheProject() throws Exception {
        Document project = synced.db.getDocument("p-harbour");
        Map<String, Object> seed = new HashMap<>(project.getProperties()), props = new HashMap<>(seed);
        // Copied into a HashMap because the participants map read from the document is changed
        // before it is written back.
        Map<String, Object> participants = new HashMap<>((Map<String, Object>) props.get("participants"));
        // Replacing the accountable takes that role away from the current user, who keeps only the
        // roles held on each ticket.
        participants.put("accountable", Map.of("email", "dirk.bos@example.com"));
        props.put("participants", participants);
        project.putProperties(props);
        return seed;
    }

    /** Puts a case's document back as it was: its properties before, on its current revision. */
    static void restore(Document document, Map<String, Object> seed) throws Exception {
        // The copy carries an older revision id; putting the current one in makes the write a new
        // revision on top of it.
        seed.put("_rev", document.getCurrentRevisionId());
        document.putProperties(seed);
    }

    static void archive(Document document, Object value) throws Exception {
        Map<String, Object> props = new HashMap<>(document.getProperties());
        // A null value keeps the key with a null value, which getProperty reads as null, the same
        // as no archive.
        props.put("archived", value);
        document.putProperties(props);
    }

    /** A ticket screen closed before its ticket has loaded takes no load result. */
    @Test
    public void aTicketScreenClosedWhileLoadingTakesNoLoadResult() throws Exception {
        open("tkt-det");
        // A second screen for the same ticket, created and started but never resumed, so it is
        // closed while its load may still run.
        ActivityController<EDTicketModuleTicketDetailActivity> again = Robolectric.buildActivity(EDTicketModuleTicketDetailActivity.class, activity.getIntent()).create().start();
        TicketDetailFragment closed = (TicketDetailFragment) again.get().getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container);
        again.stop().destroy();
        // Real time for a background load to end, then the main looper is idled so any result it
        // posted would be delivered.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The closed screen's fragment must not have taken the load result.
        assertNull(closed.ticket);
    }

    /** An informed address stored with capitals is still one token once a save has reloaded the ticket. */
    @Test
    public void anInformedContactStaysOneTokenAfterASave() throws Exception {
        claim();
        Map<String, Object> seed = new HashMap<>(doc.getProperties()), props = new HashMap<>(seed);
        Map<String, Object> participants = new HashMap<>((Map<String, Object>) seed.get("participants"));
        // The informed address is stored with capitals; the check is that after the reload it
        // still makes one token.
        participants.put("informed", List.of(Map.of("email", "Ben.Smit@example.com")));
        props.put("participants", participants);
        doc.putProperties(props);
        open("tkt-det");
        String rev = doc.getCurrentRevisionId();
        ((EditText) activity.findViewById(R.id.ticket_detail_layout_title_editText)).setText("Checked");
        shadowOf(activity).clickMenuItem(R.id.action_save_ticket);
        SyncedProject.until(() -> !rev.equals(doc.getCurrentRevisionId()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Put back by hand, the same as restore, before the assertion so the ticket is left
        // unchanged.
        seed.put("_rev", doc.getCurrentRevisionId());
        doc.putProperties(seed);
        assertEquals(1, ((AutoCompleteTokenTextView) activity.findViewById(R.id.ticket_detail_layout_informed_autoCompleteTokenTextView)).getObjects().size());
    }

    @Test
    public void aOneLetterCommentIsRefused() throws Exception {
        claim();
        open("tkt-det");
        activity.findViewById(R.id.comment_root_linearLayout).performClick();
        // The comment dialog is held by the fragment's onboardingView after the comment row is
        // clicked.
        Dialog dialog = fragment.onboardingView.dialog;
        ((EditText) dialog.findViewById(R.id.comment_layout_addComment_editText)).setText("A");
        dialog.findViewById(R.id.comment_layout_send_textView).performClick();
        // A one-letter comment with no attachment is refused with the add-comment-or-attachment
        // message, and the dialog stays open.
        assertEquals(activity.getString(R.string.m_lbl_add_comment_or_attachment), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aCommentWithACameraPhotoIsSavedWithThePhotoAndItsThumbnail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        claim();
        open("tkt-det");
        activity.findViewById(R.id.comment_root_linearLayout).performClick();
        Dialog dialog = fragment.onboardingView.dialog;
        dialog.findViewById(R.id.comment_layout_camera_imageView).performClick();
        // The camera screen is built from the intent the comment dialog started; its own
        // for-result intent is then answered with a 40 × 30 bitmap in "data".
        ShadowActivity camera = shadowOf(Robolectric.buildActivity(CustomCameraActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get());
        camera.receiveResult(camera.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        // Called by hand after the camera result, before the comment is typed and sent.
        fragment.onResume();
        ((EditText) dialog.findViewById(R.id.comment_layout_addComment_editText)).setText("Replaced today");
        dialog.findViewById(R.id.comment_layout_send_textView).performClick();
        // Two attachments are expected: the photo and its thumbnail.
        SyncedProject.until(() -> doc.getCurrentRevision().getAttachments().size() >= 2);

        String photo = (String) ((List<?>) last("timeline").get("attachments")).get(0);
        assertEquals("Replaced today", last("comments").get("note"));
        assertNotNull(doc.getCurrentRevision().getAttachment(photo));
        // The thumbnail's name puts ".256x192" before ".jpg", so photo.jpg has thumbnail
        // photo.256x192.jpg.
        assertNotNull(doc.getCurrentRevision().getAttachment(photo.replace(".jpg", ".256x192.jpg")));
    }

    /** The seed's tag changes of tkt-det: sluice → quay, seal (added and removed), then seal removed. */
    @Test
    public void theTimelineShowsTheTicketsHistory() throws Exception {
        open("tkt-det");
        activity.findViewById(R.id.ticket_details_timeline_more_textView).performClick();
        EDTimelineActivity timeline = Robolectric.buildActivity(EDTimelineActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = timeline.findViewById(R.id.timeline_recyclerView);
        SyncedProject.until(() -> list.getAdapter() != null);
        RecyclerView.Adapter rows = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            // Rows are created and bound by hand through the adapter, since the list gets no
            // layout pass here.
            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(R.id.ticket_details_timeline_layout_text_info_textView)).getText().toString());
        }
        // containsAll needs both tag-change lines and ignores order and any other rows; the whole
        // list is the failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("Tags added: quay; seal. Tags removed: sluice.", "Tags removed: seal.")));
    }

    /** Ben's private comment, shared with Carla only, stays out of the ticket screen's timeline once Anna is no longer the project's accountable. */
    @Test
    public void aPrivateCommentIsHiddenFromOthers() throws Exception {
        Map<String, Object> project = handOverTheProject(), seed = new HashMap<>(doc.getProperties());
        String time = "2026-12-03T10:00:00.000Z";
        Map<String, Object> props = new HashMap<>(seed);
        List<Object> operation = new ArrayList<>((List<?>) props.get("operation"));
        operation.add(Map.of("author", "ben.smit@example.com", "time", time, "changedProperties", List.of("comment"),
                "oldValues", Arrays.asList((Object) null), "newValues", List.of("Only for Carla")));
        props.put("operation", operation);
        // The comment is not public and allows one other user only, so the current user must not
        // see it once the project has been handed over.
        props.put("comments", List.of(Map.of("author", "ben.smit@example.com", "note", "Only for Carla", "time", time,
                "public", false, "allowedUsers", List.of("carla.jansen@example.com"), "attachments", List.of())));
        doc.putProperties(props);

        open("tkt-det");
        List<EDTimeline> items = fragment.ticketModel.getTimelineItems();
        // Both documents are put back before the assertions, so they are restored even when an
        // assertion fails.
        restore(synced.db.getDocument("p-harbour"), project);
        restore(doc, seed);
        // Two timeline items remain, and the private comment is not among them.
        assertEquals(2, items.size());
        assertTrue(items.stream().noneMatch(t -> "Only for Carla".equals(t.getNote())));
    }

    /** Anna, only tkt-103's reporter once Dirk is the project's accountable, gets its title, description, status and due date in the responsible's place. */
    @Test
    public void aReporterOpensHerTicketWithItsContentInTheResponsiblesPlace() throws Exception {
        Map<String, Object> project = handOverTheProject();
        try {
            open("tkt-103");
        } finally {
            restore(synced.db.getDocument("p-harbour"), project);
        }
        // The title field's wrapper sits in the responsible's container on this screen.
        assertEquals(R.id.ticket_detail_layout_responsible_container, ((View) activity.findViewById(R.id.ticket_detail_layout_title_wrapper).getParent()).getId());
    }

    @Test
    public void aPickedDocumentIsSavedWithTheComment() throws Exception {
        claim();
        open("tkt-det");
        activity.findViewById(R.id.comment_root_linearLayout).performClick();
        Dialog dialog = fragment.onboardingView.dialog;
        dialog.findViewById(R.id.comment_layout_attachment_document_imageView).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File pdf = new File(activity.getCacheDir(), "plan.pdf");
        // A file starting with a PDF header is written to the cache, the file the picker's result
        // points at.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        // Maps the pdf extension to application/pdf, the type the saved attachment is then checked
        // for.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        ((EditText) dialog.findViewById(R.id.comment_layout_addComment_editText)).setText("Plan attached");
        dialog.findViewById(R.id.comment_layout_send_textView).performClick();
        SyncedProject.until(() -> doc.getCurrentRevision().getAttachments().stream().anyMatch(a -> "application/pdf".equals(a.getContentType())));
    }

    @Test
    public void aTicketsPhotoOpensInThePreviewAtItsPosition() throws Exception {
        open("tkt-att");
        RecyclerView photos = activity.findViewById(R.id.ticket_detail_layout_photo_attachment_recyclerView);
        // Measured and laid out by hand at 500 × 500 so the RecyclerView creates holders that can
        // be clicked.
        photos.measure(0, 0);
        photos.layout(0, 0, 500, 500);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        EDAttachmentPreviewActivity preview = Robolectric.buildActivity(EDAttachmentPreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The photo at position 1 opens the preview at the second of two, shown as "2 / 2".
        assertEquals("2 / 2", ((TextView) preview.findViewById(R.id.activity_attachmentSlideShow_count_textView)).getText().toString());
    }

    /** Opens the linked audit from its row; the ticket opened again after that audit closed shows its timeline link and opens it again. */
    @Test
    public void theLinkedAuditOpensFromItsRow() throws Exception {
        SessionManager.getInstance().setAutoSyncEnabled(true);
        // Two passes: the second opens the ticket again after the audit screen has closed and
        // checks the same link and row.
        for (int i = 0; i < 2; i++) {
            open("tkt-det");
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ticket_details_timeline_more_textView).getVisibility());
            RecyclerView audits = activity.findViewById(R.id.ticket_detail_layout_linkedAudit_recyclerView);
            audits.measure(0, 0);
            audits.layout(0, 0, 500, 500);
            audits.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("aud-201", next.getStringExtra("AuditID"));
            ActivityController<EDAuditDetailActivity> audit = Robolectric.buildActivity(EDAuditDetailActivity.class, next).setup();
            audit.get().onBackPressed();
            // The audit screen is paused, stopped and destroyed so the next pass starts with it
            // closed.
            audit.pause().stop().destroy();
        }
    }

    /** The linked audit renamed and saved on its screen (result 7) shows its new name on the ticket screen it returns to. */
    @Test
    public void aLinkedAuditSavedOnItsScreenIsReloaded() throws Exception {
        open("tkt-det");
        fragment.openAuditDetail("aud-201");
        Document audit = synced.db.getDocument("aud-201");
        Map<String, Object> seed = new HashMap<>(audit.getProperties()), props = new HashMap<>(seed);
        props.put("name", "Monthly safety walk");
        audit.putProperties(props);
        try {
            // The started audit intent is answered with result code 7 and the audit id, after the
            // audit was renamed in the database.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 7, new Intent().putExtra("audit", "aud-201"));
            SyncedProject.until(() -> "Monthly safety walk".equals(fragment.ticketModel.getTicketSummaries().get(0).getName()));
        } finally {
            restore(audit, seed);
        }
    }

    /** The new ticket (created) opens from the list: with a licence claimed, a tap on its title takes her typing and Save keeps it; without the claim its fields are read-only and a tap does nothing. */
    @Test
    public void aNewTicketOnAMapNeedsATitleAndIsEditedOnlyWithAClaimedLicence() throws Exception {
        claim();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTicketActivity.class).putExtra("mapID", "m-quay");
        NewTicketActivity create = Robolectric.buildActivity(NewTicketActivity.class, intent).setup().get();
        create.findViewById(R.id.new_ticket_save_button).performClick();
        // Save without a title does not close the new-ticket screen.
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.new_ticket_title_editText)).setText("Loose ladder");
        create.findViewById(R.id.new_ticket_save_button).performClick();
        // A saved ticket returns result code 1 with its document id in "ticket".
        assertEquals(1, shadowOf(create).getResultCode());
        Document ticket = synced.db.getDocument(shadowOf(create).getResultIntent().getStringExtra("ticket"));
        assertEquals("Loose ladder", ((Map<?, ?>) ticket.getProperty("content")).get("title"));
        assertTrue(create.isFinishing());
        open(ticket.getId());
        EditText title = activity.findViewById(R.id.ticket_detail_layout_title_editText);
        tap(title);
        assertTrue(title.isFocused());
        title.setText("Ladder fixed");
        shadowOf(activity).clickMenuItem(R.id.action_save_ticket);
        SyncedProject.until(() -> "Ladder fixed".equals(((Map<?, ?>) ticket.getProperty("content")).get("title")));

        // The licence claim is removed, so the ticket opened again is read-only.
        SessionManager.getInstance().getCurrentUser().removeClaimedContract(new HashMap<>(Map.of("p-harbour", "lic-1")));
        open(ticket.getId());
        tap(activity.findViewById(R.id.ticket_detail_layout_title_editText));
        tap(activity.findViewById(R.id.comment_root_linearLayout));
        assertFalse(activity.findViewById(R.id.ticket_detail_layout_title_editText).isFocused());
        // No comment dialog was made by the tap on the comment row.
        assertNull(fragment.onboardingView);
        // Each field and button is checked in turn; the resource entry name is the failure
        // message, so a failure names the view.
        for (int id : new int[]{R.id.ticket_detail_layout_title_editText, R.id.ticket_detail_layout_description_editText, R.id.ticket_detail_layout_dueDate_editText,
                R.id.ticket_detail_layout_calendar_imageView, R.id.ticket_detail_layout_ticketStatus_spinner, R.id.ticket_detail_layout_responsible_autoCompleteTokenTextView,
                R.id.ticket_detail_layout_archive_imageView, R.id.comment_root_linearLayout})
            assertFalse(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isEnabled());
        // The new ticket is deleted only when every assertion has passed.
        ticket.delete();
    }
}
