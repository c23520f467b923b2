/*
 * Shows each left-panel fragment in an empty activity over the synced harbour project and drives
 * its list by clicking laid-out rows. Listener stubs record every group, map or template click in
 * a shared list. The ticket panel reads its filter from the test's filter object, so changing that
 * filter and invoking the filter service's cleared hook updates the group counts. Rows are located
 * by id or name rather than by fixed position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.auditgroup.EDAuditTemplateGroupFragment;
import com.dradenia.edcontrols.R;
import com.dradenia.model.audits.EDTemplateSubGroup;
import com.dradenia.projectdetail.mapgroup.EDTicketMapGroupFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The left panels of the synced harbour project (seed-groups.json): map groups over the ticket list, template groups over the audits. */
@RunWith(RobolectricTestRunner.class)
public class LeftPanelTest {
    SyncedProject synced;
    /**
     * Holds what the panels report, in click order, for the final comparison in each test.
     */
    final List<String> picked = new ArrayList<>();
    /**
     * Handed to the map panel through its listener, so status changes made here reach the panel's
     * counts.
     */
    final TicketFilter filter = new TicketFilter();

    @Before
    public void sync() throws Exception {
        synced = SyncedProject.harbour();
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    /**
     * Adds the fragment to a new activity's content view and commits at once, so its view exists
     * when the list is looked up.
     */
    RecyclerView show(Fragment panel, int listId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        return panel.requireView().findViewById(listId);
    }

    /** The row at position, laid out and bound. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        // Lays the list out at 800 by 2000 pixels until a holder at the position is bound, since
        // rows appear only after layout and may wait on loading.
        SyncedProject.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 2000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void mapGroupsHoldTheirMapsAndAClickedGroupOrMapIsReported() throws Exception {
        EDTicketMapGroupFragment panel = new EDTicketMapGroupFragment();
        panel.setListener(new EDTicketMapGroupFragment.MapGroupListener() {
            public void onMapGroupClicked(GroupData group, boolean arrow) { picked.add("group " + group.getGroupName()); }
            public void onMapSubGroupClicked(SubGroup map, boolean arrow) { picked.add("map " + map.getName()); }
            public void onGroupsSelected(ArrayList<String> mapIds, ArrayList<String> groupIds) { }
            public void onTourSelected(OnboardingHelper.TourType tour) { }
            public TicketFilter getTicketFilter() { return filter; }
            public void onFilterCleared() { }
        });
        RecyclerView list = show(panel, R.id.fragment_left_panel_maps_recyclerView);
        List<ListItem> rows = ((TicketGroupAdapter) list.getAdapter()).getItemsList();
        int quay = 0;
        while (!ListItemKt.getId(rows.get(quay)).equals("g-quay")) quay++;
        ExpandableGroupItem group = (ExpandableGroupItem) rows.get(quay);

        filter.setStatus("started");
        // After each status change the cleared hook is invoked with the filter, and the group's
        // title shows the count: 5 started tickets, then 1 completed.
        TicketFilterSortService.Factory.getINSTANCE().getOnCleared().invoke(filter);
        assertEquals("5", group.getTitle());
        filter.setStatus("completed");
        TicketFilterSortService.Factory.getINSTANCE().getOnCleared().invoke(filter);
        assertEquals("1", group.getTitle());

        // Clicking the group row expands it and places its maps right after it in the item list.
        row(list, quay).itemView.performClick();
        List<String> maps = new ArrayList<>();
        // Reads as many names after the group as it has sub-groups; here they come in name order.
        for (int i = quay + 1; i <= quay + group.getMapGroup().getSubGroups().size(); i++) maps.add(((MapItem2) rows.get(i)).getName());
        assertEquals(List.of("Berth 3", "Gate", "Quay"), maps);
        // Gate is the second map under the group.
        int gate = quay + 2;
        ((TicketGroupAdapter.ChildViewHolder) row(list, gate)).getLayout().performClick();
        assertEquals(List.of("group Quay side", "map Gate"), picked);
        // Both the group and the clicked map are then marked selected.
        assertEquals(List.of(true, true), List.of(group.isSelected(), rows.get(gate).isSelected()));

        row(list, quay).itemView.performClick();
        // A second click on the group deselects and collapses it, and the adapter count still
        // equals the item list's size.
        assertEquals(List.of(false, false), List.of(group.isSelected(), group.isExpanded()));
        assertEquals(rows.size(), list.getAdapter().getItemCount());
    }

    @Test
    public void templateGroupsHoldTheirTemplatesCheckedWhileTheyHaveOpenAudits() throws Exception {
        EDAuditTemplateGroupFragment panel = new EDAuditTemplateGroupFragment();
        panel.setListener(new EDAuditTemplateGroupFragment.TemplateSelectionListener() {
            public void onTemplateGroupSelected(MapGroup group) { picked.add("group " + group.getName() + " " + group.getValue()); }
            public void onTemplateSubGroupSelected(SelectableSubGroup template) {
                picked.add("template " + template.getName() + " " + ((EDTemplateSubGroup) template).getValue() + " " + ((EDTemplateSubGroup) template).checked);
            }
        });
        RecyclerView list = show(panel, R.id.fragment_left_panel_template_recyclerView);
        // The template groups load only after the panel is shown, and the list is then looked up
        // again from the panel's view.
        panel.loadTemplateGroups();
        list = panel.requireView().findViewById(R.id.fragment_left_panel_template_recyclerView);
        int audits = 0;
        while (!((GroupItem) ((AuditGroupAdapter.HeaderViewHolder) row(list, audits)).getBinding().getItem()).getId().equals("g-audits")) audits++;

        // Clicking the header expands it, so the scan for Safety walk starts at the row after it.
        row(list, audits).itemView.performClick();
        int walk = audits + 1;
        while (!((AuditGroupAdapter.ChildViewHolder) row(list, walk)).getSubBinding().getItem().getName().equals("Safety walk")) walk++;
        ((AuditGroupAdapter.ChildViewHolder) row(list, walk)).getLayout().performClick();
        // The group is reported with value 2.0, then the template with value 1.0 and checked true.
        assertEquals(List.of("group Site audits 2.0", "template Safety walk 1.0 true"), picked);
    }
}
