/*
 * Exercises EDAuditDetailActivity under Robolectric on audit aud-204 of the synced harbour
 * project. Before each test, sync starts the project through SyncedProject.harbour, grants the
 * accountable role, rewrites aud-204 from its seed and claims a contract for p-harbour. After each
 * test the server is stopped. open builds the screen from an audit-id intent, questionRows pages
 * to the questions and lays out their rows, and save clicks a menu item and waits for the screen
 * to close. question then reads the stored result back from the database. The tests cover answers,
 * ticket links, finishing, NA progress, signatures, archiving, the timeline, edit rights and the
 * answered rule.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.dradenia.edcontrols.R;
import com.dradenia.model.audits.EDAuditQuestion;
import com.dradenia.projectdetail.auditdetail.EDAuditDetailActivity;
import com.dradenia.projectdetail.timeline.EDTimelineActivity;

import java.io.FileReader;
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
import org.robolectric.RuntimeEnvironment;

/** The audit screen, opened on an audit of the synced harbour project as the audit list opens it (seed-adetail.json: aud-204 of template tp-3). */
@RunWith(RobolectricTestRunner.class)
public class AuditDetailTest {
    SyncedProject synced;

    @Before
    public void sync() throws Exception {
        synced = SyncedProject.harbour();
        // whoMayEditTheAudit turns this role off and on again to reach the different audit states.
        synced.project.getPresenter().getRoles().put("accountable", true);
        // The local database outlives a test: aud-204 starts again from its seed.
        Map<String, Object> seed = ((Map<String, List<Map<String, Object>>>) new Gson().fromJson(new FileReader("stubs/standin/seed-adetail.json"), Map.class).get("databases")).get("ed_p_harbour").get(1);
        Document audit = synced.db.getExistingDocument("aud-204");
        Map<String, Object> props = new HashMap<>(seed);
        // The document's current revision id is copied into the new properties so that
        // putProperties saves them as a new revision of it.
        props.put("_rev", audit.getCurrentRevisionId());
        audit.putProperties(props);
        // whoMayEditTheAudit clears these claims to reach ADMIN_NON_PERMISSIABLE.
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(Map.of("p-harbour", "c-north")));
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    EDAuditDetailActivity open(String auditId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EDAuditDetailActivity.class).putExtra("AuditID", auditId);
        EDAuditDetailActivity activity = Robolectric.buildActivity(EDAuditDetailActivity.class, intent).setup().get();
        // Drains the main looper, so anything the screen posted while loading has run before the
        // test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Goes on from the audit's info page to its questions and returns their rows. */
    static List<View> questionRows(EDAuditDetailActivity activity) {
        activity.findViewById(R.id.audit_info_layout_next_textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.audit_questionAndCategory_recyclerView);
        list.measure(0, 0);
        // A height of 5000 lets every question row get a view, so the returned list holds all rows
        // in adapter order, down to the signature row.
        list.layout(0, 0, 1000, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Saves (or archives) from the menu and waits until the screen closes. */
    static void save(EDAuditDetailActivity activity, int menuItem) throws InterruptedException {
        shadowOf(activity).clickMenuItem(menuItem);
        SyncedProject.until(activity::isFinishing);
    }

    Map<String, Object> question(String name) {
        // Walks each category's questions and returns the first whose question text matches, or
        // null when none does.
        for (Map<String, Object> category : (List<Map<String, Object>>) synced.db.getExistingDocument("aud-204").getProperty("questions"))
            for (Map<String, Object> question : (List<Map<String, Object>>) category.get("questions"))
                if (name.equals(question.get("question"))) return question;
        return null;
    }

    @Test
    public void answeringAQuestionAndSavingStoresItAndLinksTheTickets() throws Exception {
        EDAuditDetailActivity activity = open("aud-204");
        List<View> rows = questionRows(activity);
        ((EditText) rows.get(3).findViewById(R.id.audit_question_layout_freeTextTypeAnswerOptionOrDescription_editText)).setText("Two boards loose");
        save(activity, R.id.action_save);
        assertEquals(List.of("Two boards loose"), question("Remarks").get("answer"));
        // Saving also writes the audit's id into the "audits" list of the ticket linked from its
        // questions.
        assertEquals(List.of("aud-204"), synced.db.getExistingDocument("tkt-101").getProperty("audits"));
    }

    @Test
    public void aTicketUnlinkedFromAQuestionLosesTheAuditOnSave() throws Exception {
        // With the link present before the screen opens, removing it on the screen must take the
        // audit off the ticket when saved.
        AuditLinkManager.getInstance().addLink("tkt-101", "aud-204", null);   // linked, as an earlier save leaves it
        EDAuditDetailActivity activity = open("aud-204");
        questionRows(activity).get(4).findViewById(R.id.audit_question_layout_linkTickets_textView).performClick();
        // Answers the ticket picker with result code 5 and an empty updatedLinkedTickets list,
        // which unlinks every ticket from the question.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 5, new Intent().putStringArrayListExtra("updatedLinkedTickets", new ArrayList<>()));
        save(activity, R.id.action_save);
        assertEquals(List.of(), synced.db.getExistingDocument("tkt-101").getProperty("audits"));
    }

    @Test
    public void finishingCompletesOnlyOnceEveryQuestionIsAnswered() throws Exception {
        EDAuditDetailActivity activity = open("aud-204");
        List<View> rows = questionRows(activity);
        View finish = activity.findViewById(R.id.audit_question_category_layout_finish_textView);
        // The first finish happens while the free-text question is still unanswered, so the status
        // stays "started".
        finish.performClick();
        assertEquals("started", activity.getAudit().getStatus());
        ((EditText) rows.get(3).findViewById(R.id.audit_question_layout_freeTextTypeAnswerOptionOrDescription_editText)).setText("none");
        finish.performClick();
        SyncedProject.until(activity::isFinishing);
        assertEquals("completed", synced.db.getExistingDocument("aud-204").getProperty("status"));
        // A fresh screen on the completed audit refuses editing.
        assertFalse(open("aud-204").canEditAudit(true));
    }

    @Test
    public void aCompletedAuditWithAnNACategoryReads100Percent() throws Exception {
        EDAuditDetailActivity activity = open("aud-204");
        // Row 0 is a category header, and its NA control marks that whole category.
        questionRows(activity).get(0).findViewById(R.id.audit_category_header_textView_NA).performClick();
        activity.findViewById(R.id.audit_question_category_layout_finish_textView).performClick();
        SyncedProject.until(activity::isFinishing);
        assertEquals(100, open("aud-204").getAudit().getProgress());
    }

    @Test
    public void aSignatureIsSavedAsAPngAttachment() throws Exception {
        EDAuditDetailActivity activity = open("aud-204");
        List<View> rows = questionRows(activity);
        View pad = rows.get(rows.size() - 1).findViewById(R.id.audit_signature_item_pad_imageView);
        long t = SystemClock.uptimeMillis();
        // The coordinates are 5 plus the action code: DOWN (0) at (5, 5), MOVE (2) at (7, 7) and
        // UP (1) at (6, 6). Together they draw a short stroke.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5 + action, 5 + action, 0));
        save(activity, R.id.action_save);
        Document doc = synced.db.getExistingDocument("aud-204");
        Map<String, Object> signature = ((List<Map<String, Object>>) doc.getProperty("signature")).get(0);
        // The signature entry's "image" field names the attachment on the current revision, which
        // must be stored as PNG.
        assertEquals("image/png", doc.getCurrentRevision().getAttachment((String) signature.get("image")).getContentType());
        // The signer's name is the signed-in account's e-mail.
        assertEquals("anna.visser@example.com", signature.get("name"));
    }

    @Test
    public void archivingAndUnarchivingToggleTheArchivedTimeAndShowOnTheTimeline() throws Exception {
        save(open("aud-204"), R.id.action_archive);
        // The first archive save sets an archived value, and the second save, on a fresh screen,
        // clears it again.
        assertTrue(synced.db.getExistingDocument("aud-204").getProperty("archived") != null);
        EDAuditDetailActivity again = open("aud-204");
        assertEquals(EDAuditDetailActivity.AuditState.ARCHIVED, again.resolveAuditState(true));
        save(again, R.id.action_archive);
        assertEquals(null, synced.db.getExistingDocument("aud-204").getProperty("archived"));
        AppConfig.getInstance().getProjects().add(synced.project);   // as the project list holds it
        EDAuditDetailActivity audit = open("aud-204");
        shadowOf(audit).clickMenuItem(R.id.action_timeline);
        // The timeline is built from the intent that the audit's timeline menu item started.
        EDTimelineActivity timeline = Robolectric.buildActivity(EDTimelineActivity.class, shadowOf(audit).getNextStartedActivity()).setup().get();
        RecyclerView list = timeline.findViewById(R.id.timeline_recyclerView);
        SyncedProject.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void theTimelineAndALinkedTicketOpenFromTheAudit() {
        EDAuditDetailActivity activity = open("aud-204");
        shadowOf(activity).clickMenuItem(R.id.action_timeline);
        // The timeline is started with the audit's id in DOCUMENT_ID.
        assertEquals("aud-204", shadowOf(activity).getNextStartedActivity().getStringExtra("DOCUMENT_ID"));
        List<View> rows = questionRows(activity);
        ((ViewGroup) rows.get(4).findViewById(R.id.audit_question_layout_tickets_layout)).getChildAt(0).performClick();
        assertEquals("tkt-101", shadowOf(activity).getNextStartedActivity().getStringExtra("TICKET_ID"));
    }

    @Test
    public void whoMayEditTheAudit() {
        EDAuditDetailActivity activity = open("aud-204");
        // With the accountable role and a claimed contract, the state is ADMIN_PERMISSIABLE.
        assertEquals(EDAuditDetailActivity.AuditState.ADMIN_PERMISSIABLE, activity.resolveAuditState(false));
        synced.project.getPresenter().getRoles().put("accountable", false);
        assertEquals(EDAuditDetailActivity.AuditState.INFORMED, activity.resolveAuditState(true));
        activity.getAudit().setResponsibleEmail("anna.visser@example.com");
        assertEquals(EDAuditDetailActivity.AuditState.RESPONSIBLE, activity.resolveAuditState(true));
        // Being responsible yields RESPONSIBLE, yet canEditAudit(false) still returns false.
        assertFalse(activity.canEditAudit(false));
        activity.getAudit().setStatus("completed");
        // A completed status resolves to COMPLETED even for the responsible user.
        assertEquals(EDAuditDetailActivity.AuditState.COMPLETED, activity.resolveAuditState(true));
        activity.getAudit().setResponsibleEmail("ben.smit@example.com");
        activity.getAudit().getInformedEmails().clear();
        assertEquals(EDAuditDetailActivity.AuditState.NONE, activity.resolveAuditState(true));
        synced.project.getPresenter().getRoles().put("accountable", true);
        SessionManager.getInstance().getCurrentUser().getClaimedContracts().clear();
        // The accountable role with no claimed contract gives ADMIN_NON_PERMISSIABLE.
        assertEquals(EDAuditDetailActivity.AuditState.ADMIN_NON_PERMISSIABLE, activity.resolveAuditState(true));
    }

    @Test
    public void aQuestionCountsAsAnsweredWithAnAnswerAndItsRequiredTicket() {
        EDAuditQuestion question = new EDAuditQuestion();
        assertFalse(AuditDocument.isAnswered(question));
        question.setListAnswer(new ArrayList<>(List.of(" ")));
        // An answer of only whitespace does not count as answered.
        assertFalse(AuditDocument.isAnswered(question));
        question.setListAnswer(new ArrayList<>(List.of("no")));
        assertTrue(AuditDocument.isAnswered(question));
        question.setAddingTicketMandatory(true);
        // Once a ticket is mandatory, an answer alone is not enough: the question needs a linked
        // ticket as well.
        assertFalse(AuditDocument.isAnswered(question));
        question.setListTicket(new ArrayList<>(List.of("tkt-101")));
        assertTrue(AuditDocument.isAnswered(question));
    }
}
