/*
 * Seeds a local Couchbase database from a JSON file, selects it as the current project and mounts
 * the map fragment in a Robolectric activity, behind a proxy presenter that supplies a group and
 * map filter. The test then loads the map and pumps the main looper until a tile image exists on
 * disk and the progress dialog has closed. It then reloads tickets and checks one marker's
 * position, that a second tag has no view, and the text of the popup a tap on the marker opens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 45: a synced project's tile map (tiles from its tiles_*.tar), its tickets as markers, a tap opens the popup. */
@RunWith(RobolectricTestRunner.class)
public class MapTicketFragmentTest {

    @Test
    @SuppressWarnings("unchecked")
    public void tilesAreUnpackedTicketsBecomeMarkersAndATapOpensTheTicketsPopup() throws Exception {
        SessionManager.initialize(RuntimeEnvironment.getApplication()).setEmail("anna.visser@example.com");
        SessionManager.getInstance().setArea("project");
        AppUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
        Database db = new Manager(new CouchbaseContext(RuntimeEnvironment.getApplication()), null).getDatabase("ed_p_maps");
        // Gson reads the file into nested maps and lists, and the documents under
        // databases.ed_p_maps are force-inserted one by one, so the local database holds them
        // without any replication. The path is resolved against the working directory of the test
        // run.
        Map<?, ?> seed = new Gson().fromJson(new FileReader("stubs/standin/seed.json"), Map.class);
        for (Object doc : (List<?>) ((Map<?, ?>) seed.get("databases")).get("ed_p_maps")) db.forceInsert((Map<String, Object>) doc);
        ProjectSync project = new ProjectSync("ed_p_maps", CoreChainTest.properties("p-maps", null));
        project.setDatabase(db);
        AppConfig.getInstance().selectProject(project);
        TicketFilter filter = new TicketFilter();
        filter.setGroupId("g-maps");
        filter.setMapId("m-tiles");

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.dradenia.edcontrols.R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        MapTicketFragment fragment = new MapTicketFragment();
        // The proxy answers getFilter with the filter above, any boolean-returning method with
        // true, and every other call with null. A proxy cannot return null for another primitive
        // return type, so the fragment calling such a method here would throw.
        fragment.setListener((MapTicketFragment.TicketMapPresenter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MapTicketFragment.TicketMapPresenter.class},
                (p, m, a) -> m.getName().equals("getFilter") ? filter : m.getReturnType() == boolean.class ? true : null));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setMapId("m-tiles");
        fragment.loadMap();
        File tile = new File(AppUtils.getInstance().getTileViewImagesDir(), project.getProjectId() + "/m-tiles/tiles_0_0x0.png");
        // The exit test cannot pass before i reaches 51, so the body runs at least 51 times and at
        // most 300, about 3 s of 10 ms sleeps. When time runs out the loop ends silently and
        // leaves the assertions to fail.
        for (int i = 0; i < 300 && !(i > 50 && tile.isFile() && !fragment.getProgressDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fragment.reloadTickets();
        shadowOf(Looper.getMainLooper()).idle();
        View marker = fragment.getView().findViewWithTag("tkt-m1");
        // 64 px per map unit at the map's scale, the marker centred on its point (x 10, y 20)
        double scale = 64 * ((com.jalralio.tileview.TileView) marker.getParent()).getScale();
        assertEquals(10 * scale, marker.getLeft() + marker.getWidth() / 2.0, 1);
        assertEquals(20 * scale, marker.getTop() + marker.getHeight() / 2.0, 1);
        assertTrue("no marker", marker != null);
        assertEquals(null, fragment.getView().findViewWithTag("tkt-m2"));
        marker.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((TextView) popup.getContentView()).getText().toString().contains("Crack in wall"));
    }
}
