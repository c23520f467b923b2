package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.dradenia.attachmentpreview.EDAttachmentPreviewActivity;
import com.dradenia.camera.CustomCameraActivity;
import com.dradenia.edcontrols.R;
import com.dradenia.projectdetail.container.EDProjectDetailActivity;
import com.dradenia.projectdetail.newticket.NewTicketActivity;
import com.dradenia.projectdetail.ticketdetail.EDTicketModuleTicketDetailActivity;
import com.dradenia.projectdetail.timeline.EDTimelineActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The ticket screen of the synced harbour project: edits and comments saved as new revisions, the timeline, the linked audit, a new ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {
    SyncedProject synced;
    EDTicketModuleTicketDetailActivity activity;
    TicketDetailFragment fragment;
    Document doc;

    @Before
    public void syncHarbour() throws Exception {
        synced = SyncedProject.harbour();
        AttachmentStore.attachments.clear();
        synced.project.getPresenter().getRoles().put("accountable", true);
        AppConfig.getInstance().getProjects().add(synced.project);
        doc = synced.db.getDocument("t-det");
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    /** Opens the ticket by a click on its row in the tickets tab of the project screen. */
    void open(String id) throws Exception {
        EDProjectDetailActivity screen = synced.projectScreen();
        int row = ProjectDetailTest.listed(screen).indexOf(id);
        RecyclerView list = screen.findViewById(R.id.fragment_ticketslist_recyclerView);
        list.scrollToPosition(row);
        LeftPanelTest.row(list, row).itemView.findViewById(R.id.fragment_tickets_list_item_foreground_container_view).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        activity = Robolectric.buildActivity(EDTicketModuleTicketDetailActivity.class, intent).setup().get();
        fragment = (TicketDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container);
        SyncedProject.until(() -> fragment.ticket != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    Map<?, ?> last(String property) {
        List<?> list = (List<?>) doc.getProperty(property);
        return (Map<?, ?>) list.get(list.size() - 1);
    }

    @Test
    public void anEditedTitleIsSavedAsANewRevisionWithItsTimelineAndOperationEntries() throws Exception {
        open("t-det");
        String rev = doc.getCurrentRevisionId();
        int operations = ((List<?>) doc.getProperty("operation")).size();
        EditText title = activity.findViewById(R.id.ticket_detail_layout_title_editText);
        assertEquals("Broken bollard", title.getText().toString());
        title.setText("Bollard 7 replaced");
        shadowOf(activity).clickMenuItem(R.id.action_save_ticket);
        SyncedProject.until(() -> !rev.equals(doc.getCurrentRevisionId()));

        assertEquals("Bollard 7 replaced", ((Map<?, ?>) doc.getProperty("content")).get("title"));
        assertEquals("Broken bollard", last("timeline").get("oldValue"));
        assertEquals(operations + 1, ((List<?>) doc.getProperty("operation")).size());
        assertEquals(List.of("title"), last("operation").get("changedProperties"));
    }

    @Test
    public void aCommentWithACameraPhotoIsSavedWithThePhotoAndItsThumbnail() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open("t-det");
        activity.findViewById(R.id.comment_root_linearLayout).performClick();
        Dialog dialog = fragment.onboardingView.dialog;
        dialog.findViewById(R.id.comment_layout_camera_imageView).performClick();
        ShadowActivity camera = shadowOf(Robolectric.buildActivity(CustomCameraActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get());
        camera.receiveResult(camera.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        fragment.onResume();
        ((EditText) dialog.findViewById(R.id.comment_layout_addComment_editText)).setText("Replaced today");
        dialog.findViewById(R.id.comment_layout_send_textView).performClick();
        SyncedProject.until(() -> doc.getCurrentRevision().getAttachments().size() >= 2);

        String photo = (String) ((List<?>) last("timeline").get("attachments")).get(0);
        assertEquals("Replaced today", last("comments").get("note"));
        assertNotNull(doc.getCurrentRevision().getAttachment(photo));
        assertNotNull(doc.getCurrentRevision().getAttachment(photo.replace(".jpg", ".256x192.jpg")));
    }

    @Test
    public void theTimelineShowsTheTicketsHistory() throws Exception {
        open("t-det");
        activity.findViewById(R.id.ticket_details_timeline_more_textView).performClick();
        EDTimelineActivity timeline = Robolectric.buildActivity(EDTimelineActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = timeline.findViewById(R.id.timeline_recyclerView);
        SyncedProject.until(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aPickedDocumentIsSavedWithTheComment() throws Exception {
        open("t-det");
        activity.findViewById(R.id.comment_root_linearLayout).performClick();
        Dialog dialog = fragment.onboardingView.dialog;
        dialog.findViewById(R.id.comment_layout_attachment_document_imageView).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File pdf = new File(activity.getCacheDir(), "plan.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        ((EditText) dialog.findViewById(R.id.comment_layout_addComment_editText)).setText("Plan attached");
        dialog.findViewById(R.id.comment_layout_send_textView).performClick();
        SyncedProject.until(() -> doc.getCurrentRevision().getAttachments().stream().anyMatch(a -> "application/pdf".equals(a.getContentType())));
    }

    @Test
    public void aTicketsPhotoOpensInThePreviewAtItsPosition() throws Exception {
        open("t-att");
        RecyclerView photos = activity.findViewById(R.id.ticket_detail_layout_photo_attachment_recyclerView);
        photos.measure(0, 0);
        photos.layout(0, 0, 500, 500);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        EDAttachmentPreviewActivity preview = Robolectric.buildActivity(EDAttachmentPreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("2 / 2", ((TextView) preview.findViewById(R.id.activity_attachmentSlideShow_count_textView)).getText().toString());
    }

    @Test
    public void theLinkedAuditOpensFromItsRow() throws Exception {
        SessionManager.getInstance().setAutoSyncEnabled(true);
        open("t-det");
        RecyclerView audits = activity.findViewById(R.id.ticket_detail_layout_linkedAudit_recyclerView);
        audits.measure(0, 0);
        audits.layout(0, 0, 500, 500);
        audits.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("a-201", next.getStringExtra("AuditID"));
    }

    @Test
    public void aNewTicketOnAMapNeedsATitleAndReturnsResultOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTicketActivity.class).putExtra("mapID", "m-quay");
        NewTicketActivity create = Robolectric.buildActivity(NewTicketActivity.class, intent).setup().get();
        create.findViewById(R.id.new_ticket_save_button).performClick();
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.new_ticket_title_editText)).setText("Loose ladder");
        create.findViewById(R.id.new_ticket_save_button).performClick();
        assertEquals(1, shadowOf(create).getResultCode());
        Document ticket = synced.db.getDocument(shadowOf(create).getResultIntent().getStringExtra("ticket"));
        assertEquals("Loose ladder", ((Map<?, ?>) ticket.getProperty("content")).get("title"));
        assertTrue(create.isFinishing());
        // the new ticket opens from the list and takes an edit
        open(ticket.getId());
        ((EditText) activity.findViewById(R.id.ticket_detail_layout_title_editText)).setText("Ladder fixed");
        shadowOf(activity).clickMenuItem(R.id.action_save_ticket);
        SyncedProject.until(() -> "Ladder fixed".equals(((Map<?, ?>) ticket.getProperty("content")).get("title")));
        ticket.delete();
    }
}
