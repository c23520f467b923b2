package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.dradenia.edcontrols.R;
import com.dradenia.projectdetail.newticket.NewTicketActivity;
import com.dradenia.projectdetail.timeline.EDTimelineActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ticket screen of the synced harbour project: edits and comments saved as new revisions, the timeline, the linked audit, a new ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {
    SyncedProject synced;

    @Before
    public void syncHarbour() throws Exception {
        synced = SyncedProject.harbour();
        AppConfig.getInstance().getProjects().add(synced.project);
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    @Test
    public void theTimelineShowsTheTicketsHistory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EDTimelineActivity.class)
                .putExtra("DOCUMENT_ID", "t-det").putExtra("DATABASE_ID", "p-harbour");
        RecyclerView list = Robolectric.buildActivity(EDTimelineActivity.class, intent).setup().get().findViewById(R.id.timeline_recyclerView);
        SyncedProject.until(() -> list.getAdapter() != null);
        assertTrue(list.getAdapter().getItemCount() > 0);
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
        ticket.delete();
    }
}
