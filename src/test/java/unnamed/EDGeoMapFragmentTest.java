package unnamed;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dradenia.edcontrols.R;
import com.mapbox.mapboxsdk.annotations.Marker;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 47: the synced school project's geo map (seed-maps3): its ticket is a marker at its latitude/longitude, a tap shows the ticket's popup. */
@RunWith(RobolectricTestRunner.class)
public class EDGeoMapFragmentTest {
    SyncedProject synced;

    @After
    public void stop() {
        synced.server.stop();
    }

    @Test
    public void geoTicketsAreMarkersWhereTheirCoordinatesSayAndATapShowsThePopup() throws Exception {
        synced = new SyncedProject("ed_p_school", "p-school");
        TicketFilter filter = new TicketFilter();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EDGeoMapFragment geo = new EDGeoMapFragment();
        geo.setListener((EDGeoMapFragment.TicketListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EDGeoMapFragment.TicketListener.class},
                (p, m, a) -> m.getName().equals("getFilter") ? filter : m.getReturnType() == boolean.class ? false : null));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, geo).commitNow();
        SyncedProject.until(() -> geo.getMap() != null && !geo.getMap().getMarkers().isEmpty());
        Marker marker = geo.getMap().getMarkers().get(0);
        assertEquals("t-g1", marker.getTitle());
        assertEquals(51.9033, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(4.4861, marker.getPosition().getLongitude(), 1e-9);
        geo.getMap().selectMarker(marker);
        TextView title = marker.getInfoWindow().findViewById(R.id.geomap_ticket_detail_popup_layout_title_value_textView);
        assertEquals("Bollard damaged", title.getText().toString());
    }
}
