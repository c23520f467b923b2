package com.dradenia.edscore.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.project.ProjectListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.ProjectItem;
import unnamed.SessionManager;
import unnamed.SyncedProject;
import unnamed.TicketItem;

/** The dashboard of work items, opened from the project list's tiles, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    SyncedProject synced;

    @Before
    public void signIn() throws Exception {
        synced = SyncedProject.harbour();
        SessionManager.getInstance().setSyncState(1);
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    /** The tile's dashboard; with local, the synced harbour project is on the device. */
    EDDashBoardActivity open(String tile, boolean local) throws Exception {
        ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class).setup().get();
        SyncedProject.until(() -> AppConfig.getInstance().getProjects().size() == 2);
        if (local) AppConfig.getInstance().getProjects().add(synced.project);
        list.dashboardAdapter.listener.onDashboardItemClick(tile, false);
        EDDashBoardActivity d = Robolectric.buildActivity(EDDashBoardActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        SyncedProject.until(() -> d.viewHolder.progressBar.getVisibility() != android.view.View.VISIBLE);
        RecyclerView rows = d.viewHolder.recyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return d;
    }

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
        assertTrue(ids(open("newTickets", false)).contains("t-101 "));
        String completed = ids(open("completedTickets", false));
        assertTrue(completed, completed.contains("t-102 ") && !completed.contains("t-101 "));
        assertTrue(ids(open("openAudits", false)).contains("a-201 "));
    }

    @Test
    public void searchKeepsTheProjectsNamedSo() throws Exception {
        EDDashBoardActivity d = open("newTickets", false);
        EditText search = d.viewHolder.searchField;
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SyncedProject.until(() -> d.viewHolder.dashboardMsgView.getVisibility() == android.view.View.VISIBLE);
        search.setText("harb");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SyncedProject.until(() -> d.viewHolder.recyclerView.getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void downloadsACloudProject() throws Exception {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 100000, 100000);
        EDDashBoardActivity d = open("newTickets", false);
        d.viewHolder.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dashboard_project_list_item_parent_relativeLayout).performClick();
        SyncedProject.until(() -> "Downloading of this project is started".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(AppConfig.getInstance().findProject("Harbour Quay"));
    }

}
