package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.projectdetail.container.EDProjectDetailActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
        assertEquals(ids.size() + " Tickets", ((android.widget.TextView) screen.findViewById(R.id.textView_Toatlcount)).getText().toString());
    }
}
