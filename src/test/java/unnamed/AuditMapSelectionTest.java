/*
 * Opens the audit map picker over a synced harbour project. Map m-quay is passed in the intent as
 * already linked. Setup waits until the maps fragment has loaded its groups. The tests then work
 * the grouped list by laying it out and clicking rows found by their label text. They check the
 * maps handed back on leaving and the rows left after a label search.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.model.audits.EDAuditMap;
import com.dradenia.projectdetail.auditdetail.EDAuditMapSelectionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Linking maps to an audit in the synced harbour project: the grouped picker, its label search, the maps handed back. */
@RunWith(RobolectricTestRunner.class)
public class AuditMapSelectionTest {
    SyncedProject synced;
    EDAuditMapSelectionActivity activity;
    RecyclerView list;

    @Before
    public void openPicker() throws Exception {
        synced = SyncedProject.harbour();
        // The accountable role is set before the activity is built, so the picker starts with it
        // in place.
        synced.project.getPresenter().getRoles().put("accountable", true);
        EDAuditMap quay = new EDAuditMap();
        quay.setMapId("m-quay");
        // m-quay goes in under the same linkedMaps key the activity hands back on leaving.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EDAuditMapSelectionActivity.class)
                .putParcelableArrayListExtra("linkedMaps", new ArrayList<>(List.of(quay)));
        activity = Robolectric.buildActivity(EDAuditMapSelectionActivity.class, intent).setup().get();
        // Waits on the fragment in the layout container until its map groups are loaded, so the
        // list has rows to read.
        AuditAllMapsFragment maps = (AuditAllMapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_audit_layout_container_FrameLayout);
        SyncedProject.until(() -> !maps.getMapGroups().isEmpty());
        list = activity.findViewById(R.id.audit_map_groupview_layout_recyclerView);
    }

    @After
    public void stop() {
        synced.server.stop();
    }

    /** The group and map names of the grouped list's rows. */
    List<String> rows() {
        // Measures and lays out the list at 800 by 2000 pixels on every call, so it creates and
        // binds rows before they are read. Only rows placed within that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<String> rows = new ArrayList<>();
        // Takes each row's first child as its label text view.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) ((android.view.ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        return rows;
    }

    void tap(String row) {
        // Clicks the first row whose label equals the text; with no such label the index is -1,
        // getChildAt returns null and the test fails.
        list.getChildAt(rows().indexOf(row)).performClick();
    }

    @Test
    public void tappedMapsAreLinkedOrUnlinkedAndHandedBack() {
        tap("Quay");
        tap("Yard");
        // After the first two taps the list shows these three rows.
        assertEquals(List.of("Quay side", "Yard", "Pier"), rows());
        tap("Pier");
        activity.onBackPressed();
        // Leaving with back sets result code 4 and hands back only m-yard; m-quay, linked at the
        // start, is no longer among them.
        assertEquals(4, shadowOf(activity).getResultCode());
        List<String> linked = new ArrayList<>();
        for (EDAuditMap m : shadowOf(activity).getResultIntent().<EDAuditMap>getParcelableArrayListExtra("linkedMaps")) linked.add(m.getMapId());
        assertEquals(List.of("m-yard"), linked);
    }

    @Test
    public void theFilterDialogSwitchesTheSearchToLabels() {
        activity.findViewById(R.id.audit_map_groupview_layout_filter_imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.audit_map_filter_options_dialog_label_radioButton)).setChecked(true);
        dialog.findViewById(R.id.audit_map_filter_options_dialog_cancel_textView).performClick();
        EditText search = activity.findViewById(R.id.audit_map_groupview_layout_searchMap_editText);
        search.setText("cran");
        // The search runs through the editor's search action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // By label, "cran" keeps two rows; "quay", a map name, then matches none.
        assertEquals(List.of("Yard", "Pier"), rows());
        search.setText("quay");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of(), rows());
    }
}
