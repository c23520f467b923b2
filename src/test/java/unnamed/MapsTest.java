/*
 * Robolectric tests for the map views of a project's tickets tab: geo map, tile map and SVG map
 * markers, their popups, moving between the maps of a group, and new tickets made by tapping a
 * map. Each test builds a SyncedProject, opens its tickets tab through ticketsTab, and drives the
 * fragments by clicks, touch events or calls on the SVG page's JavaScript bridge. Three fields
 * carry state from a test to the shared teardown: the project whose server must stop, a document
 * to delete, and a latch that may still hold background work.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.couchbase.lite.Document;
import com.dradenia.edcontrols.R;
import com.dradenia.projectdetail.newticket.NewTicketActivity;
import com.dradenia.projectdetail.ticket.EDTicketContainerFragment;
import com.dradenia.projectdetail.ticketdetail.EDTicketModuleTicketDetailActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 45-48: from the tickets tab of the project screen, each map kind shows its tickets as markers where their coordinates say; a tap opens the ticket's popup, whose details open the ticket; the map buttons move through the maps of the group; a tap on the SVG or geo map makes a ticket there. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * Set by ticketsTab, so every test that calls it gives stop() a server to shut down.
     */
    SyncedProject synced;
    Document made; // a ticket (or map) the test made, gone with the test (the databases outlive it)
    /**
     * Starts at zero, so its countDown in stop() does nothing unless a test has swapped in a latch
     * from hold().
     */
    CountDownLatch load = new CountDownLatch(0); // holds back the app's AsyncTasks while counted up

    @After
    public void stop() throws Exception {
        // Released first, so a background task still blocked on the latch does not outlive the
        // test while the server and documents are torn down.
        load.countDown();
        synced.server.stop();
        // Null for most tests; set only by tests that write a map or ticket into the project
        // database.
        if (made != null) made.delete();
    }

    /**
     * Stores the project in synced before anything else, so stop() can reach its server even if
     * loading the tab fails.
     */
    EDTicketContainerFragment ticketsTab(SyncedProject project) throws Exception {
        synced = project;
        EDTicketContainerFragment tickets = project.projectScreen().getTicketsFragment();
        // The tab's fragment exists before its view does; the view is needed for findViewById in
        // every caller.
        SyncedProject.until(() -> tickets.getView() != null);
        return tickets;
    }

    @Test
    public void geoMap() throws Exception {
        EDTicketContainerFragment tickets = ticketsTab(new SyncedProject("ed_p_school", "p-school"));
        // no map in the filter: the map switch shows the geo map
        tickets.getView().findViewById(R.id.fragment_tickets_header_checkBox_switchTo).performClick();
        // The header switch was clicked with no map in the filter, which is the case that leads to
        // the geo map rather than a tile or SVG map.
        EDGeoMapFragment geo = tickets.getGeoMapFragment();
        // Requires both the map object and at least one marker, because the assertions read the
        // first marker at once.
        SyncedProject.until(() -> geo.getMap() != null && !geo.getMap().getMarkers().isEmpty());
        Marker marker = geo.getMap().getMarkers().get(0);
        assertEquals("tkt-g1", marker.getTitle());
        // Latitude and longitude are compared with a tolerance of 1e-9 degrees, close enough to
        // require the stored value unchanged.
        assertEquals(51.9033, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(4.4861, marker.getPosition().getLongitude(), 1e-9);
        // Selecting the marker is what builds its info window; the title is read from that
        // window's layout.
        geo.getMap().selectMarker(marker);
        TextView title = marker.getInfoWindow().findViewById(R.id.geomap_ticket_detail_popup_layout_title_value_textView);
        assertEquals("Bollard damaged", title.getText().toString());
    }

    @Test
    public void tileMap() throws Exception {
        EDTicketContainerFragment tickets = ticketsTab(SyncedProject.harbour());
        // the left panel: the group, then its map
        tickets.onGroupClicked(new GroupData("g-quay", "Quay side"));
        tickets.onMapClicked(new MapData("m-quay", "Quay"));
        // Clicking a non-SVG map in the left panel shows it in the tile view fragment.
        MapTicketFragment tile = tickets.getTileViewFragment();
        // Markers are found by tag, and the tag is the ticket id, so the condition holds only once
        // that ticket's marker has been added.
        SyncedProject.until(() -> tile.getView() != null && tile.getView().findViewWithTag("tkt-det") != null);
        View marker = tile.getView().findViewWithTag("tkt-det");
        // Converts to view pixels: 64 times the tile view's current scale. At scale 0.5 this is
        // 32, so the expected centre below is 120 × 32 = 3840 and 80 × 32 = 2560.
        double scale = 64 * ((com.jalralio.tileview.TileView) marker.getParent()).getScale();
        // Compares the marker's centre, not its left edge, within one pixel; a 40-wide marker at
        // left 3820 has centre 3840 and passes at scale 0.5.
        assertEquals(120 * scale, marker.getLeft() + marker.getWidth() / 2.0, 1);
        assertEquals(80 * scale, marker.getTop() + marker.getHeight() / 2.0, 1);
        marker.performClick();
        // The popup is taken from the application shadow, which keeps the most recently shown
        // popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((TextView) popup.getContentView()).getText().toString().contains("Broken bollard"));
        popup.getContentView().performClick(); // the popup's details
        // getNextStartedActivity consumes the intent the popup click started, so a second call
        // would not return it again.
        Intent detail = shadowOf(tickets.requireActivity()).getNextStartedActivity();
        assertEquals(EDTicketModuleTicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("tkt-det", detail.getSerializableExtra("TICKET_ID"));
    }

    /** A ticket opened from its marker's popup on a tile map and closed brings back that map (not its x as a map id) with the ticket selected: its popup shows again. */
    @Test
    public void aTicketClosedAfterItsMarkerOpenedItBringsBackItsMapWithTheTicketSelected() throws Exception {
        EDTicketContainerFragment tickets = ticketsTab(SyncedProject.harbour());
        // Adds the project to the app's project list, which the ticket screen built below looks in
        // for its database.
        AppConfig.getInstance().getProjects().add(synced.project); // listed, as the project list leaves it: the ticket screen reads its database
        tickets.onGroupClicked(new GroupData("g-quay", "Quay side"));
        tickets.onMapClicked(new MapData("m-quay", "Quay"));
        MapTicketFragment tile = tickets.getTileViewFragment();
        SyncedProject.until(() -> tile.getView() != null && tile.getView().findViewWithTag("tkt-det") != null);
        tile.getView().findViewWithTag("tkt-det").performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().performClick();
        Intent open = shadowOf(tickets.requireActivity()).getNextStartedActivity();
        // Builds the ticket screen from the very intent the popup started, so its extras are the
        // ones the tile map sent.
        EDTicketModuleTicketDetailActivity detail = Robolectric.buildActivity(EDTicketModuleTicketDetailActivity.class, open).setup().get();
        // Back is pressed only after the ticket has loaded, so the result the screen sets on
        // closing carries the loaded ticket's data.
        SyncedProject.until(() -> ((TicketDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container)).ticket != null);
        detail.onBackPressed();
        // Robolectric does not deliver activity results between activities by itself; the ticket
        // screen's result code and intent are handed to the tickets activity here.
        shadowOf(tickets.requireActivity()).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Lets the main looper run the work posted after the result, such as reloading the map and
        // reopening the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("m-quay", tickets.getFilter().getMapId());
        assertTrue(tile.isVisible());
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A reference comparison: the popup must be a newly shown one, not the one opened before
        // the ticket screen.
        assertTrue(again != popup && again.isShowing());
        assertTrue(((TextView) again.getContentView()).getText().toString().contains("Broken bollard"));
    }

    /** A tile map whose tile links cannot be fetched (offline) keeps no checksum, so its next load fetches them again. */
    @Test
    public void aTileMapOpenedOfflineKeepsNoChecksum() throws Exception {
        EDTicketContainerFragment tickets = ticketsTab(SyncedProject.harbour());
        made = synced.db.createDocument();
        // A map document of the quay group with one tile attachment and a render checksum; wrapped
        // in a HashMap so the properties map is mutable.
        made.putProperties(new HashMap<>(Map.of("type", "IB.EdBundle.Document.Map", "groupId", "g-quay", "name", "Offline", "attachments", List.of("tiles_0.tar"), "renderinfo", Map.of("md5", "off-1"))));
        // Stopping the server before the map is opened is what makes fetching the tile links fail.
        synced.server.stop();
        tickets.onGroupClicked(new GroupData("g-quay", "Quay side"));
        tickets.onMapClicked(new MapData(made.getId(), "Offline"));
        MapTicketFragment tile = tickets.getTileViewFragment();
        // Waits for the tile view to be the container's first child, which shows the map was
        // opened before the checksum is checked.
        SyncedProject.until(() -> tile.getView() != null && ((ViewGroup) tile.getView().findViewById(R.id.fragment_tileview_container_frameLayout)).getChildAt(0) instanceof com.jalralio.tileview.TileView);
        // The shared preferences file "mapkeyid" is keyed by map id; the empty default given to
        // getString makes a missing key pass too, so the check holds whether nothing or an empty
        // value is stored.
        SyncedProject.until(() -> "".equals(tile.requireContext().getSharedPreferences("mapkeyid", 0).getString(made.getId(), "")));
    }

    /** Taps the left panel's group and its first map (the quay group's is Berth 3); returns the group's row. */
    static int firstMap(EDTicketContainerFragment tickets, String groupId) throws Exception {
        // The left panel's list of groups and, once a group is expanded, its maps directly below
        // the group row.
        RecyclerView panel = tickets.requireView().findViewById(R.id.fragment_left_panel_maps_recyclerView);
        SyncedProject.until(() -> panel.getAdapter() != null);
        List<ListItem> rows = ((TicketGroupAdapter) panel.getAdapter()).getItemsList();
        int group = 0;
        while (!ListItemKt.getId(rows.get(group)).equals(groupId)) group++;
        // The group row is clicked first; the next row is then cast to a child holder, so it must
        // be that group's first map.
        LeftPanelTest.row(panel, group).itemView.performClick();
        ((TicketGroupAdapter.ChildViewHolder) LeftPanelTest.row(panel, group + 1)).getLayout().performClick();
        // Callers use the returned index to find the group's maps: its first map at group + 1, the
        // second at group + 2.
        return group;
    }

    @Test
    public void theMapButtonsMoveThroughTheMapsOfTheGroup() throws Exception {
        EDTicketContainerFragment tickets = ticketsTab(SyncedProject.harbour());
        int quay = firstMap(tickets, "g-quay");
        // The rows are read after firstMap has expanded the group, so they include its maps.
        List<ListItem> rows = ((TicketGroupAdapter) ((RecyclerView) tickets.requireView().findViewById(R.id.fragment_left_panel_maps_recyclerView)).getAdapter()).getItemsList();
        SyncedProject.until(() -> tickets.getTileViewFragment().getView() != null);
        View tile = tickets.getTileViewFragment().getView();
        FloatingActionButton previous = tile.findViewById(R.id.fragment_tileView_previousMap_floatingActiionButton), next = tile.findViewById(R.id.fragment_tileView_nextMap_floatingActionButton);
        // On the group's first map the Previous button is hidden and Next is shown.
        SyncedProject.until(previous::isOrWillBeHidden); // the group's first map
        assertTrue(next.isOrWillBeShown());
        next.performClick();
        // Next moves to the second map of the group; if the group row is at 3, that is row 5.
        assertEquals(ListItemKt.getId(rows.get(quay + 2)), tickets.getFilter().getMapId());
        previous.performClick();
        // Previous then returns to the first map, row 4 in the same example.
        assertEquals(ListItemKt.getId(rows.get(quay + 1)), tickets.getFilter().getMapId());
    }

    /** A ticket opened from its marker on the group's first map and saved: the left panel's refetch keeps that map selected, so Next shows the group's next map. */
    @Test
    public void afterATicketOpenedFromAMarkerIsSavedNextShowsTheGroupsNextMap() throws Exception {
        EDTicketContainerFragment tickets = ticketsTab(SyncedProject.harbour());
        AppConfig.getInstance().getProjects().add(synced.project);
        // The accountable role and a claimed licence for the project are both set so the ticket
        // screen allows the title edit and Save.
        synced.project.getPresenter().getRoles().put("accountable", true);
        SessionManager.getInstance().getCurrentUser().addClaimedContracts(new HashMap<>(Map.of("p-harbour", "lic-1")));
        firstMap(tickets, "g-quay");
        MapTicketFragment tile = tickets.getTileViewFragment();
        SyncedProject.until(() -> tile.getView() != null && tile.getView().findViewWithTag("tkt-101") != null);
        tile.getView().findViewWithTag("tkt-101").performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        EDTicketModuleTicketDetailActivity detail = Robolectric.buildActivity(EDTicketModuleTicketDetailActivity.class, shadowOf(tickets.requireActivity()).getNextStartedActivity()).setup().get();
        SyncedProject.until(() -> ((TicketDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container)).ticket != null);
        // Lets posted work finish after the ticket has loaded before the title is changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Document ticket = synced.db.getDocument("tkt-101");
        String rev = ticket.getCurrentRevisionId();
        ((EditText) detail.findViewById(R.id.ticket_detail_layout_title_editText)).setText("Railing fixed");
        shadowOf(detail).clickMenuItem(R.id.action_save_ticket);
        // A new revision id of the ticket shows the save has been written.
        SyncedProject.until(() -> !rev.equals(ticket.getCurrentRevisionId()));
        // Gives the tickets tab time to take the save and refetch the left panel before Next is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tile.getView().findViewById(R.id.fragment_tileView_nextMap_floatingActionButton).performClick();
        assertEquals("zm-gate", tickets.getFilter().getMapId());
    }

    @Test
    public void svgMap() throws Exception {
        EDTicketContainerFragment tickets = ticketsTab(new SyncedProject("ed_p_school", "p-school"));
        SvgMapFragment svg = svgMap(tickets);
        WebView web = svg.getView().findViewById(R.id.fragment_svgMap_layout_webView);
        // Waits for both a client and a loaded URL, since onPageFinished is called on that client
        // with that URL.
        SyncedProject.until(() -> shadowOf(web).getWebViewClient() != null && shadowOf(web).getLastLoadedUrl() != null);
        // Robolectric does not run the page, so onPageFinished is called by hand to make the
        // fragment send its markers to it.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String markers = shadowOf(web).getLastLoadedUrl();
        // The fragment answers by loading a javascript:init call with the markers as JSON; the
        // pattern lets x and y be written with or without ".0", needs tkt-301 before tkt-s1, and
        // expects ", " between the two objects.
        assertTrue(markers, markers.matches("javascript:init\\('\\[\\{\"x\":260(\\.0)?,\"y\":200(\\.0)?,.*\"TicketDocId\":\"tkt-301\"\\}, \\{\"x\":120(\\.0)?,\"y\":80(\\.0)?,.*\"TicketDocId\":\"tkt-s1\"\\}\\]'\\)"));
        Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
        // The bridge is called through reflection because getJavascriptInterface returns it as a
        // plain Object.
        bridge.getClass().getMethod("onMarkerClick", String.class).invoke(bridge, "tkt-s1");
        SyncedProject.until(() -> svg.getView().findViewById(R.id.svgmap_ticket_detail_popup_layout_title_value_textView) != null);
        TextView title = svg.getView().findViewById(R.id.svgmap_ticket_detail_popup_layout_title_value_textView);
        assertEquals("Gap in decking", title.getText().toString());
    }

    /** Tile map, Next to the SVG map, Previous, Next, each SVG load ending only after the next tap (as a slow load does): the SVG map shows its own tickets, as it appears and once all is done. */
    @Test
    public void movingBetweenATileAndAnSvgMapTheSvgMapShowsItsOwnTickets() throws Exception {
        EDTicketContainerFragment tickets = ticketsTab(new SyncedProject("ed_p_school", "p-school"));
        // The second floor group's first map is a tile map; its tkt-chamber marker shows it has
        // loaded.
        firstMap(tickets, "g-floor2");
        SyncedProject.until(() -> tickets.getTileViewFragment().getView() != null && tickets.getTileViewFragment().getView().findViewWithTag("tkt-chamber") != null);
        View next = tickets.getTileViewFragment().getView().findViewById(R.id.fragment_tileView_nextMap_floatingActionButton);
        // Background loads queued from here wait behind the held latch, so the SVG map appears
        // before its load ends, as with a slow load.
        load = hold();
        next.performClick();
        SvgMapFragment svg = tickets.getSvgMapFragment();
        SyncedProject.until(() -> svg.getView() != null);
        // Previous is tapped while the first SVG load is still held, so that load finishes only
        // after the tile map is back.
        svg.getView().findViewById(R.id.fragment_svgView_previousMap_floatingActiionButton).performClick();
        load.countDown();
        // Releasing and then settling lets the held load and what it posts run while the tile map
        // is shown.
        settle();
        load = hold();
        // The second Next reuses the tile map's button view captured earlier.
        next.performClick();
        // Only the main looper is run, so what the page shows here is the state before the held
        // load has finished.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = svg.getView().findViewById(R.id.fragment_svgMap_layout_webView);
        // Captured before the latch is released, giving the markers shown as the SVG map appears.
        String appearing = shown(web);
        load.countDown();
        settle();
        // Both snapshots must hold the SVG map's tkt-gate and not the tile map's tkt-chamber, so a
        // late result from an earlier map load must not replace them.
        assertTrue(appearing, appearing.contains("tkt-gate") && !appearing.contains("tkt-chamber"));
        String settled = shown(web);
        assertTrue(settled, settled.contains("tkt-gate") && !settled.contains("tkt-chamber"));
    }

    /** Holds back the app's AsyncTasks until the latch is counted down. */
    static CountDownLatch hold() {
        CountDownLatch latch = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so every AsyncTask started with
        // execute after this blocking task waits until the latch is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { latch.await(); } catch (InterruptedException e) { }
        });
        return latch;
    }

    static void settle() throws InterruptedException {
        // 200 rounds of idling the main looper with a 5 ms sleep between them, at least one second
        // of real time, so background threads can finish and post results that the next idle then
        // runs.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The markers the SVG page draws once its page has loaded. */
    static String shown(WebView web) {
        // Calling onPageFinished makes the fragment load its marker call; the URL returned is that
        // call, with the markers as JSON.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///EDSvgWebView.html");
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The school's SVG map, picked in the left panel as a user picks it. */
    static SvgMapFragment svgMap(EDTicketContainerFragment tickets) throws Exception {
        tickets.onGroupClicked(new GroupData("g-floor1", "Floor 1"));
        MapData map = new MapData("m-svg", "Deck");
        // Marking the map as SVG is what makes the tickets tab open it in the SVG map fragment.
        map.setSvg(true);
        tickets.onMapClicked(map);
        SvgMapFragment svg = tickets.getSvgMapFragment();
        SyncedProject.until(() -> svg.getView() != null);
        return svg;
    }

    /** Types a title into the new-ticket screen the map started and saves it: the ticket the app made. */
    Document created(EDTicketContainerFragment tickets) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        SyncedProject.until(() -> shadowOf(tickets.requireActivity()).peekNextStartedActivity() != null);
        NewTicketActivity create = Robolectric.buildActivity(NewTicketActivity.class, shadowOf(tickets.requireActivity()).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.new_ticket_title_editText)).setText("Loose ladder");
        create.findViewById(R.id.new_ticket_save_button).performClick();
        // Stored in made before returning, so stop() deletes the new ticket even when the test's
        // assertions fail.
        return made = synced.db.getDocument(shadowOf(create).getResultIntent().getStringExtra("ticket"));
    }

    @Test
    public void aTapOnTheSvgMapCreatesATicketThere() throws Exception {
        // Camera permission is granted before the new-ticket screen is built from the map tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        EDTicketContainerFragment tickets = ticketsTab(new SyncedProject("ed_p_school", "p-school"));
        SvgMapFragment svg = svgMap(tickets);
        WebView web = svg.getView().findViewById(R.id.fragment_svgMap_layout_webView);
        SyncedProject.until(() -> shadowOf(web).getJavascriptInterface("JSInterface") != null);
        long now = SystemClock.uptimeMillis();
        // A touch down on the web view at the same point that is then passed to the bridge as
        // strings.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 90, 0));
        Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
        bridge.getClass().getMethod("createNewTicket", String.class, String.class).invoke(bridge, "150", "90");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // x and y are read as Number because the stored value may be an integer or a double; a
        // tolerance of 0 needs the exact point.
        Map<?, ?> location = (Map<?, ?>) created(tickets).getProperty("location");
        assertEquals(150.0, ((Number) location.get("x")).doubleValue(), 0);
        assertEquals(90.0, ((Number) location.get("y")).doubleValue(), 0);
    }

    @Test
    public void aTapOnTheGeoMapCreatesATicketThere() throws Exception {
        EDTicketContainerFragment tickets = ticketsTab(new SyncedProject("ed_p_school", "p-school"));
        tickets.getView().findViewById(R.id.fragment_tickets_header_checkBox_switchTo).performClick();
        EDGeoMapFragment geo = tickets.getGeoMapFragment();
        SyncedProject.until(() -> geo.getMap() != null && !geo.getMap().getMarkers().isEmpty());
        View map = geo.getView().findViewById(R.id.fragment_geomap_mapview);
        // The sync state is set to 1 before the tap.
        SessionManager.getInstance().setSyncState(1);
        // The expected position is computed from the map's own projection at the screen point
        // tapped, so the test does not depend on the camera's position or zoom.
        LatLng there = geo.getMap().getProjection().fromScreenLocation(new android.graphics.PointF(100, 60));
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 60, 0));
        // A down and an up 50 ms apart at the same point make a tap rather than a press.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 60, 0));
        Map<?, ?> location = (Map<?, ?>) created(tickets).getProperty("location");
        assertEquals(there.getLatitude(), ((Number) location.get("latitude")).doubleValue(), 1e-9);
        assertEquals(there.getLongitude(), ((Number) location.get("longitude")).doubleValue(), 1e-9);
    }
}
