/*
 * Shows one map drawing as a zoomable tile view with ticket markers, the device's position and
 * buttons to step between maps, and reports taps and choices to a TicketMapPresenter set through
 * setListener. On view creation bindViews sizes the zoom from the screen width and starts
 * startMapShowingTask. That task builds the tile folder on an IO coroutine, from attachments,
 * cached tar files or downloaded links, and reads the map's geo boundaries; then, on the main
 * thread, it puts a new tile view into the container. Markers live in two lists, markerTickets and
 * markerViews, which are added to and removed from at the same index. Location tracking goes from
 * permission check to settings check to updates, and each fix is projected onto the 256-unit map
 * grid through the stored boundaries.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.couchbase.lite.Attachment
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.Document
import com.dradenia.customviews.EDTileView
import com.dradenia.edcontrols.R
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.jalralio.tileview.TileView
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import retrofit.RetrofitError

/**
 * Registered as this tile view's listener of both types in initTileView, and as click listener of
 * the previous and next map buttons in bindViews.
 */
class MapTicketFragment : Fragment(), TileView.e, TileRenderListener, View.OnClickListener {

    private var projectId: String? = null
    private var mapId: String? = null
    /**
     * Starts true; in the shown code it is only read, through getTicketFilterEnabled.
     */
    private var ticketFilterEnabled = true
    private var previousMapButton: FloatingActionButton? = null
    private var nextMapButton: FloatingActionButton? = null
    var tileView: EDTileView? = null
    private var presenter: TicketMapPresenter? = null
    private var userLocationView: ImageView? = null
    /**
     * Lower zoom limit, set together with currentScale by computeScale from the screen width;
     * currentScale then tracks the tile view through b(scale).
     */
    private var minScale = 0.0
    var currentScale = 0.0
    /**
     * Gate for refreshMarkers: setRefreshRequired or reloadTickets sets it, and refreshMarkers
     * clears it before reloading, so two refreshes in a row reload only once.
     */
    private var markersDirty: Boolean = false
    /**
     * Geo reference points from the map document, filled by startMapShowingTask; tracking starts
     * only when the list is non-empty, and placeUserLocationMarker needs at least two entries.
     */
    private var coordinateBounds: List<CoordinateBound>? = null
    private var ticketPopup: TicketPopup? = null
    private var useTicketList = false
    /**
     * Latest fix from the location callback; placeUserLocationMarker reads it with !!, so it must
     * be set before that runs.
     */
    private var lastLocation: Location? = null
    private var locationClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    private lateinit var locationCallback: LocationCallback
    /**
     * markerViews[i] is the view for markerTickets[i]; every add and removal touches both lists at
     * the same index, and renderMarkersSnapshot, updateTicket and selectTicket rely on that
     * pairing.
     */
    val markerViews = ArrayList<ImageView>(3)
    var markerTickets = ArrayList<TicketRef>(3)
    private var progressDialog: ProgressDialog? = null
    private var tilesDirectory: File? = null
    /**
     * Raised by one for each link fetchMapLinks starts a download for; otherwise it is only set
     * and read through setMarkerCounter and getMarkerCounter.
     */
    private var markerCounter: Int = 0
    /**
     * Zoom level text from b(scale), copied into AttachmentStore.zoomLevel when a new ticket is
     * requested.
     */
    private var scaleText = "0"
    private var tilesNeedReload = false
    /**
     * When set, buildTileCache deletes this map's cached tile folder before unpacking attachments,
     * then clears it.
     */
    private var hasCachedTiles = false

    // Interpolates the device location onto the 256x256 map grid using the map's geo boundaries.
    fun placeUserLocationMarker() {
        // range is the index of the last bound; with fewer than two bounds there is no pair to
        // take a slope from, so nothing is placed.
        val range = coordinateBounds!!.size - 1
        if (range < 1) return
        // Both copies are sorted in descending order, one by longitude (xcoordinate) and one by
        // latitude (ycoordinateMin), so index 0 and index range are the extreme reference points
        // on each axis.
        val sortedXbounds = (coordinateBounds as ArrayList<CoordinateBound>).sortedWith(XCoordinateComparator())
        val sortedYbounds = (coordinateBounds as ArrayList<CoordinateBound>).sortedWith(YCoordinateComparator())
        // Each slope is grid x units per degree of longitude (ycoordinateMax holds the point's x),
        // taken from the first and second sorted points against the last; xConst is their mean.
        val xC1 = (sortedXbounds[0].ycoordinateMax - sortedXbounds[range].ycoordinateMax) / (sortedXbounds[0].xcoordinate - sortedXbounds[range].xcoordinate)
        val xC2 = (sortedXbounds[1].ycoordinateMax - sortedXbounds[range].ycoordinateMax) / (sortedXbounds[1].xcoordinate - sortedXbounds[range].xcoordinate)
        val xConst = (xC1 + xC2) / 2
        // Grid x is the x of reference point coordinateBounds[0] plus slope times the longitude
        // offset: with a slope of 128 per degree, a reference at longitude 10 and x 0, and a
        // device at longitude 10.5, xValue is 64.
        val latExtended = xConst * (lastLocation!!.longitude - (coordinateBounds as ArrayList<CoordinateBound>)[0].xcoordinate)
        val xValue = latExtended + (coordinateBounds as ArrayList<CoordinateBound>)[0].ycoordinateMax
        // The y axis works the same way: grid y units (ycoordinate) per degree of latitude
        // (ycoordinateMin), applied to the latitude offset from coordinateBounds[0].
        val yC1 = (sortedYbounds[0].ycoordinate - sortedYbounds[range].ycoordinate) / (sortedYbounds[0].ycoordinateMin - sortedYbounds[range].ycoordinateMin)
        val yC2 = (sortedYbounds[1].ycoordinate - sortedYbounds[range].ycoordinate) / (sortedYbounds[1].ycoordinateMin - sortedYbounds[range].ycoordinateMin)
        val yConst = (yC1 + yC2) / 2
        val lonExtended = yConst * (lastLocation!!.latitude - (coordinateBounds as ArrayList<CoordinateBound>)[0].ycoordinateMin)
        val yValue = lonExtended + (coordinateBounds as ArrayList<CoordinateBound>)[0].ycoordinate
        // Only points inside the grid, above 0 and up to 256 on each axis, get a marker. The ×64
        // scales grid units to the 16384-pixel tile view, so x 64 lands at pixel 4096. A new
        // ImageView is made on each accepted call, and userLocationView keeps its old value when
        // the point falls outside.
        if (xValue > 0 && xValue <= 256 && yValue > 0 && yValue <= 256) {
            userLocationView = ImageView(activity)
            userLocationView!!.setBackgroundResource(R.drawable.user_location_icon)
            tileView?.a(userLocationView, xValue * 64, yValue * 64)
        }
    }

    fun hasLocationPermission(): Boolean {
        // Only fine location is checked; startLocationTracking, startLocationUpdates and
        // onRequestPermissionsResult all gate on this.
        return ContextCompat.checkSelfPermission(activity as Context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun createLocationClient() {
        locationClient = LocationServices.getFusedLocationProviderClient(activity as Activity)
    }

    fun createLocationCallback() {
        // Each call builds a new callback object; stopLocationUpdates passes whatever object the
        // field holds at that moment to removeLocationUpdates.
        locationCallback = object : LocationCallback() {
            // A result without a location is ignored, so lastLocation keeps its previous value.
            override fun onLocationResult(result: LocationResult) {
                updateLocation(result.lastLocation ?: return)
            }
        }
    }

    fun requestLocationSettings() {
        // Asks for high-accuracy fixes every 1000 ms, accepted as often as every 500 ms, and
        // checks the device's location settings against that request. Only the success path goes
        // on to startLocationUpdates. The Task listener runs after this call returns, and by then
        // startLocationTracking has created locationCallback.
        locationRequest = LocationRequest.create()
        locationRequest!!.interval = 1000
        locationRequest!!.fastestInterval = 500
        locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val requestBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest as LocationRequest)
        val client = LocationServices.getSettingsClient(activity as Activity)
        val settingsTask = client.checkLocationSettings(requestBuilder.build())
        settingsTask.addOnSuccessListener { startLocationUpdates() }
        settingsTask.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
            }
        }
    }

    fun dismissPopup() {
        // Setting the field to null matters: g, e and onMarkerClicked test it to decide whether a
        // popup is open.
        if (ticketPopup != null) {
            ticketPopup?.dismiss()
            ticketPopup = null
        }
    }

    fun computeScale() {
        // Picks the smallest zoom from the screen width in pixels: 2400 gives 0.09375, 1440 gives
        // 0.0625 and 720 gives 0.0390625. At 0.0625 the 16384-pixel tile view is shown 1024 pixels
        // wide. currentScale is reset too, so refreshMap zooms all the way out.
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val density = when {
            metrics.widthPixels >= 2048 -> 0.09375
            metrics.widthPixels in 1080..2047 -> 0.0625
            else -> 0.0390625
        }
        minScale = density
        currentScale = minScale
    }

    fun loadCoordinateBounds(): List<CoordinateBound> {
        // Reads fileInfo.geoBoundaries from the map document; if either level is missing or null,
        // the result is empty and location tracking will not start.
        val bounds = ArrayList<CoordinateBound>()
        val doc = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(mapId)
        if ((doc.properties.containsKey("fileInfo") && doc.properties.get("fileInfo") != null) && ((doc.properties.get("fileInfo") as Map<*, *>).containsKey("geoBoundaries") && (doc.properties.get("fileInfo") as Map<*, *>).get("geoBoundaries") != null)) {
            for (item in (doc.properties.get("fileInfo") as Map<*, *>).get("geoBoundaries") as List<Map<*, *>>) {
                val b = CoordinateBound()
                // Each value may arrive as Int or Double and is widened to Double; any other type
                // fails the cast, which startMapShowingTask catches. The four values go to
                // setBounds in the order x, y, latitude, longitude.
                val xMin = if (item.get("x") is Int) (item.get("x") as Int).toDouble() else item.get("x") as Double
                val yMin = if (item.get("y") is Int) (item.get("y") as Int).toDouble() else item.get("y") as Double
                val xMax = if (item.get("latitude") is Int) (item.get("latitude") as Int).toDouble() else item.get("latitude") as Double
                val yMax = if (item.get("longitude") is Int) (item.get("longitude") as Int).toDouble() else item.get("longitude") as Double
                b.setBounds(xMin, yMin, xMax, yMax)
                bounds.add(b)
            }
        }
        return bounds
    }

    fun isTicketMode(): Int {
        // Returns -1 when the ticket list is enabled or the session area is object; otherwise 1 in
        // selection mode and 3 if not. The value goes to TicketPopup.bind in onMarkerClicked.
        if (useTicketList || (useTicketList || SessionManager.getInstance().getArea().equals("object"))) {
            return -1
        }
        return if (presenter?.isSelectionMode()!!) 1 else 3
    }

    fun getMapId(): String? {
        return mapId
    }

    fun getMarkerCounter(): Int {
        return markerCounter
    }

    fun getProgressDialog(): ProgressDialog? {
        return progressDialog
    }

    fun getTicketIds(): List<String> {
        // Ids come out in markerTickets order, so an index into this list is also a marker index;
        // each ticket id is cast to String.
        val ids = ArrayList<String>()
        for (marker in markerTickets) ids.add(marker.getTicketId() as String)
        return ids
    }

    fun getTicketFilterEnabled(): Boolean {
        return ticketFilterEnabled
    }

    fun getProjectId(): String? {
        return projectId
    }

    fun getPresenter(): TicketMapPresenter? {
        return presenter
    }

    fun openAppSettings() {
        // Opens this app's details page in system settings; it is the action of the snackbar from
        // showLocationSnackbar.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity!!.packageName, null)
        intent.data = uri
        startActivityForResult(intent, 2)
    }

    fun initTileView() {
        // Builds a new tile view on each map load: a 16384 × 16384 pixel canvas, which is the
        // 256-unit grid times 64. It reads tilesDirectory through buildTilePath, and minScale and
        // currentScale, so buildTileCache and computeScale have to run first.
        tileView = EDTileView(context)
        tileView?.setSize(16384, 16384)
        tileView?.setCacheEnabled(true)
        tileView?.setDrawingCacheEnabled(true)
        tileView?.buildDrawingCache(true)
        val decoder = TileDecoder()
        // Each detail level has its own file pattern; levels 6 down to 0 are registered with the
        // decoder in the same order as the scale levels below.
        decoder.addTilePattern(buildTilePath("6"), activity)
        decoder.addTilePattern(buildTilePath("5"), activity)
        decoder.addTilePattern(buildTilePath("4"), activity)
        decoder.addTilePattern(buildTilePath("3"), activity)
        decoder.addTilePattern(buildTilePath("2"), activity)
        decoder.addTilePattern(buildTilePath("1"), activity)
        decoder.addTilePattern(buildTilePath("0"), activity)
        // Seven levels, each half the scale of the one before: tile set 6 at 1.0 down to tile set
        // 0 at 0.015625, where the whole map is 16384 × 0.015625 = 256 pixels. Every level passes
        // the level 1 pattern as its second path.
        tileView?.a(1.0f, buildTilePath("6"), buildTilePath("1"))
        tileView?.a(0.5f, buildTilePath("5"), buildTilePath("1"))
        tileView?.a(0.25f, buildTilePath("4"), buildTilePath("1"))
        tileView?.a(0.125f, buildTilePath("3"), buildTilePath("1"))
        tileView?.a(0.0625f, buildTilePath("2"), buildTilePath("1"))
        tileView?.a(0.03125f, buildTilePath("1"), buildTilePath("1"))
        tileView?.a(0.015625f, buildTilePath("0"), buildTilePath("1"))
        tileView?.setDecoder(decoder)
        tileView?.a(this as TileView.e)
        tileView?.setMarkerAnchorPoints(-0.5f, -0.5f)
        tileView?.a(this as TileRenderListener)
        tileView?.setScaleToFit(false)
        // Zoom is clamped between minScale from computeScale and 1.0, the scale of tile set 6, and
        // starts at currentScale.
        tileView?.setScaleLimits(minScale, 1.0)
        tileView?.setScale(currentScale)
    }

    fun initFloatingButtons() {
        // Hides the switch-to-geo-map button, then starts loading the map.
        val fab = view?.findViewById<FloatingActionButton>(R.id.fragment_tileview_switchToGeoMap_floatingActionButton)
        fab?.hide()
        startMapShowingTask()
    }

    fun startMapShowingTask() {
        // A new IO scope runs the file and database work; each UI step is switched to the main
        // thread with withContext.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                progressDialog?.show()
            }
            try {
                // Tiles are built before bounds. Any exception from either step is swallowed, so
                // the map view is still built, with tilesDirectory and coordinateBounds left at
                // whatever they held before the failing step.
                tilesDirectory = buildTileCache(DocumentRepository.getInstance().getAttachments(getMapId() as String), getMapId() as String)
                setCoordinateBoundsList(loadCoordinateBounds())
            } catch (exception: Exception) {
            }
            withContext(Dispatchers.Main) {
                // The container is emptied before the new tile view and the two map buttons are
                // added back, so repeated loads do not stack views.
                val container = view?.findViewById<FrameLayout>(R.id.fragment_tileview_container_frameLayout)
                container?.removeAllViews()
                initTileView()
                container?.addView(tileView)
                updateFabVisibility()
                // Runs after the bounds are loaded, because tracking starts only when bounds
                // exist; the tickets are drawn and the tour shown with it.
                mapTourTask(this@MapTicketFragment)
                progressDialog?.dismiss()
            }
        }
    }

    fun refreshMarkers() {
        // Any open popup is closed first. Nothing more happens unless markersDirty is set. The
        // flag is cleared before the async load, so a failed or skipped load leaves the markers
        // empty until the next setRefreshRequired(true).
        dismissPopup()
        if (markersDirty) {
            markersDirty = false
            // Each view goes to the tile view's b before both lists are cleared together, which
            // keeps the two lists paired.
            for (iv in markerViews) tileView?.b(iv)
            markerTickets.clear()
            markerViews.clear()
            // On a reported error no markers are added; on success each ticket goes through
            // addMarkerTicket, which extends both lists.
            loadMarkerTickets { list, error ->
                if (error == null) {
                    for (ticket in list as ArrayList<TicketRef>) addMarkerTicket(ticket)
                }
            }
        }
    }

    fun requestLocationPermission() {
        // Request code 1 is the one onRequestPermissionsResult answers.
        ActivityCompat.requestPermissions(activity as Activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
    }

    fun refreshMap() {
        // Resets currentScale to the minimum from computeScale and applies it, so the view returns
        // to its widest zoom.
        computeScale()
        tileView?.setScale(currentScale)
    }

    fun startLocationTracking() {
        // Runs only when boundaries exist and are non-empty. With permission it creates the
        // client, checks settings and creates the callback, in that order. Without permission it
        // asks for it, and onRequestPermissionsResult calls back here on grant.
        if (coordinateBounds != null) {
            if (!(coordinateBounds as ArrayList<CoordinateBound>).isEmpty()) {
                if (hasLocationPermission()) {
                    createLocationClient()
                    requestLocationSettings()
                    createLocationCallback()
                } else requestLocationPermission()
            }
        }
    }

    fun startLocationUpdates() {
        if (hasLocationPermission()) {
            // Permission is checked again because the settings listener fires later;
            // locationClient, locationRequest and locationCallback all come from
            // startLocationTracking and are read here with !!.
            locationClient!!.requestLocationUpdates(locationRequest!!, locationCallback, null)
        }
    }

    fun stopLocationUpdates() {
        // Nothing happens before startLocationTracking has set the client, so onPause can call
        // this even if tracking never started.
        if (locationClient != null) {
            locationClient!!.removeLocationUpdates(locationCallback)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tileview, null)
    }

    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 1 is handled, and the result is read from hasLocationPermission rather
        // than grantResults. On grant tracking starts over; otherwise the settings snackbar is
        // shown.
        if (requestCode == 1) if (hasLocationPermission()) startLocationTracking() else showLocationSnackbar("Need location permission")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All setup, including the first map load, starts from bindViews.
        bindViews(view)
    }

    fun onMarkerSelected(markerTag: String) {
        // With the ticket list enabled, the presenter gets every marker's ticket id and the tapped
        // one's index, or -1 if it is absent.
        if (useTicketList) {
            val ids = getTicketIds()
            presenter?.onTicketListUpdated(ids, ids.indexOf(markerTag))
        } else if (SessionManager.getInstance().getArea().equals("area")) {
            val tempListTickets = ArrayList<String>()
            // The filtered list is built only when the presenter's selected map id equals the tag;
            // every branch then clears the current map id.
            if (presenter!!.getSelectedMapIdOrNull() != null) {
                if (presenter!!.getSelectedMapIdOrNull().equals(markerTag)) {
                    for (ticketId in presenter!!.getSelectedTickets()) {
                        // Restricted users only get the tickets they take part in.
                        if (TicketRepository.getInstance().isRciRestricted()) {
                            val connection = AppConfig.getInstance().getCurrentProject()
                            // Participants come from the ticket's own document; a ticket with no
                            // project, no database or no participants entry is left out.
                            val participants = if (connection != null && connection.getDatabase() != null) connection.getDatabase().getDocument(ticketId).getProperty("participants") else null
                            participants ?: continue
                            participants as HashMap<*, *>
                            // A ticket is kept if the user's email matches, ignoring case, the
                            // responsible person, any consulted or informed entry, or the
                            // reporter.
                            var foundMatch = false
                            if (participants.containsKey("responsible")) {
                                val responsiblePerson = participants.get("responsible") as HashMap<*, *>
                                if (responsiblePerson.containsKey("email")) {
                                    if ((responsiblePerson.get("email") as String).equals(AttachmentStore.getUserEmail(), ignoreCase = true)) foundMatch = true
                                }
                            }
                            if (participants.containsKey("consulted")) {
                                val consultedParticipants = participants.get("consulted") as ArrayList<HashMap<String, Any>>
                                for (consultedParticipant in consultedParticipants) {
                                    if (consultedParticipant.containsKey("email")) {
                                        if ((consultedParticipant.get("email") as String).equals(AttachmentStore.getUserEmail(), ignoreCase = true)) foundMatch = true
                                    }
                                }
                            }
                            if (participants.containsKey("informed")) {
                                val informedParticipants = participants.get("informed") as ArrayList<HashMap<String, Any>>
                                for (informedParticipant in informedParticipants) {
                                    if (informedParticipant.containsKey("email")) {
                                        if ((informedParticipant.get("email") as String).equals(AttachmentStore.getUserEmail(), ignoreCase = true)) foundMatch = true
                                    }
                                }
                            }
                            if (participants.containsKey("reporter")) {
                                val reporterPerson = participants.get("reporter") as HashMap<*, *>
                                if (reporterPerson.containsKey("email")) {
                                    if ((reporterPerson.get("email") as String).equals(AttachmentStore.getUserEmail(), ignoreCase = true)) foundMatch = true
                                }
                            }
                            if (foundMatch) tempListTickets.add(ticketId)
                        } else tempListTickets.add(ticketId)
                    }
                    // The index is -1 when the tag is not among the kept ticket ids; true marks
                    // the list as filtered.
                    presenter?.onTicketListShown(tempListTickets, tempListTickets.indexOf(markerTag), true)
                    presenter!!.setCurrentMapId(null)
                } else {
                    // The unfiltered path sends every marker's ticket, with false as the filter
                    // flag.
                    val ids = getTicketIds()
                    presenter?.onTicketListShown(ids, ids.indexOf(markerTag), false)
                    presenter!!.setCurrentMapId(null)
                }
            } else {
                val ids = getTicketIds()
                presenter?.onTicketListShown(ids, ids.indexOf(markerTag), false)
                presenter!!.setCurrentMapId(null)
            }
        } else {
            // Outside the ticket list and area modes, the tap goes straight to the presenter.
            presenter?.onMarkerTapped(markerTag)
        }
    }

    fun setMapId(mapId: String?) {
        this.mapId = mapId
    }

    fun setSelectedTicketId(projectId: String?) {
        // Stores the given value as projectId, which getProjectId returns.
        this.projectId = projectId
    }

    fun showLocationSnackbar(errorMessage: String) {
        val content = view?.findViewById<View>(R.id.fragment_tileview_container_frameLayout)
        // Shown indefinitely, because the setDuration call overrides LENGTH_LONG, with a red
        // Settings action that opens the app's settings page and white message text.
        val snackbar = Snackbar.make(content!!, activity!!.resources.getString(R.string.m_wrn_loc_service), Snackbar.LENGTH_LONG)
        snackbar.setAction("Settings") { openAppSettings() }
        snackbar.setActionTextColor(Color.RED)
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE)
        val snackbarView = snackbar.view
        val textView = snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
        textView.setTextColor(Color.WHITE)
        snackbar.show()
    }

    fun updateFabVisibility() {
        // Adds both buttons to the container, which startMapShowingTask emptied just before, then
        // sets their visibility from the presenter's map index.
        val container = view?.findViewById<FrameLayout>(R.id.fragment_tileview_container_frameLayout)
        container?.addView(previousMapButton)
        val container2 = view?.findViewById<FrameLayout>(R.id.fragment_tileview_container_frameLayout)
        container2?.addView(nextMapButton)
        val refIndex = presenter?.getMapIndex(mapId!!)
        // Index -1, 0 or 1 hides both, 2 shows only next, 3 only previous and 4 both; null or any
        // other value leaves visibility as it was.
        if (refIndex != null && refIndex in -1..1) {
            nextMapButton?.hide()
            previousMapButton?.hide()
        } else if (refIndex == 2) {
            nextMapButton?.show()
            previousMapButton?.hide()
        } else if (refIndex == 3) {
            nextMapButton?.hide()
            previousMapButton?.show()
        } else if (refIndex == 4) {
            nextMapButton?.show()
            previousMapButton?.show()
        }
    }

    fun bindViews(view: View) {
        // The progress dialog and computeScale must be ready before initFloatingButtons, because
        // it starts the map task that shows the dialog and reads the scales.
        useTicketList = AppConfig.getInstance().isTicketListEnabled()
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setMessage("Drawing is Loading...")
        previousMapButton = view.findViewById(R.id.fragment_tileView_previousMap_floatingActiionButton)
        nextMapButton = view.findViewById(R.id.fragment_tileView_nextMap_floatingActionButton)
        computeScale()
        initFloatingButtons()
        nextMapButton?.setOnClickListener(this)
        previousMapButton?.setOnClickListener(this)
    }

    fun addMarkerTicket(ticket: TicketRef) {
        // Adds to both lists in step; the view's tag carries the ticket id, which onMarkerClicked
        // and onMarkerSelected read back.
        markerTickets.add(ticket)
        val markerView = ImageView(activity)
        markerView.setOnClickListener { view -> onMarkerClicked(view) }
        markerView.tag = ticket.getTicketId()
        val iconRes = markerIconFor(ticket.getState(), ticket.isArchived())
        markerView.setBackgroundResource(iconRes)
        // Map coordinates are grid units; ×64 gives tile view pixels, so a ticket at (100, 50)
        // sits at (6400, 3200).
        tileView?.a(markerView, ticket.getMapX() * 64, ticket.getMapY() * 64)
        markerViews.add(markerView)
    }

    private fun markerIconFor(state: String?, archived: Boolean): Int {
        // Unknown or null states fall back to the created icon. started and completed pick an
        // archived or a live variant; created only changes when archived. Example: ("completed",
        // true) gives map_ticket_archived_completed.
        var res = R.drawable.map_ticket_created
        when (state) {
            "started" -> {
                res = if (archived) R.drawable.map_ticket_archived_started else R.drawable.map_ticket_started
            }

            "created" -> {
                if (archived) res = R.drawable.map_ticket_archived_created
            }

            "completed" -> {
                res = if (archived) R.drawable.map_ticket_archived_completed else R.drawable.map_ticket_completed
            }
        }
        return res
    }

    fun setRefreshRequired(dirty: Boolean) {
        markersDirty = dirty
    }

    fun toTileUnits(metric: Double): Double {
        // Inverse of the ×64 placement at the current zoom: at scale 0.0625 the divisor is 4, so
        // 400 pixels become 100 grid units. A tile view must exist, because of the !!.
        return metric / (64 * tileView?.scale!!)
    }

    fun setMarkerCounter(counter: Int) {
        markerCounter = counter
    }

    fun saveMapKey(mapid: String, md5: String) {
        try {
            // Stores the map checksum under the map id in the mapkeyid preferences; commit writes
            // synchronously and any failure is swallowed.
            val prefs = context!!.getSharedPreferences("mapkeyid", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(mapid, md5)
            editor.commit()
        } catch (exception: Exception) {
        }
    }

    override fun g(x: Int, y: Int) {
        // On a tap on the map, the ticket-creation tour is marked ended and dismissed on every
        // tap, even when the map is locked or the user lacks permission.
        AppHelper.getInstanceLazy().markTourEnded(activity as Context, OnboardingHelper.TourType.MAP_TICKET_CREATION_TOUR.name)
        presenter!!.dismissTour()
        // A locked map ends handling here, before any popup is touched.
        if (AppUtils.getInstance().isMapLocked(view?.findViewById<View>(R.id.fragment_tileview_container_frameLayout), mapId)) return
        if (ticketPopup != null) dismissPopup()
        // Any open popup is closed first. With permission the tap becomes a snapshot and a
        // new-ticket request; without it a no-permission message is shown.
        if (presenter?.canSelectTickets() as Boolean) {
            if (ticketPopup == null) renderMarkersSnapshot(x, y)
        } else AppUtils.getInstance().showMessage(view?.findViewById<View>(R.id.fragment_tileview_container_frameLayout), activity!!.resources.getString(R.string.m_inf_no_permission))
    }

    fun updateTileState(x: Int, y: Int) {
        // Prepares the new ticket's position in AttachmentStore: zoom text, latitude and longitude
        // zeroed, and the tap converted to grid units with toTileUnits; then it asks the presenter
        // for the ticket.
        AttachmentStore.zoomLevel = scaleText
        AttachmentStore.longitude = 0.0
        AttachmentStore.latitude = 0.0
        AttachmentStore.positionX = toTileUnits(x.toDouble())
        AttachmentStore.positionY = toTileUnits(y.toDouble())
        presenter?.onNewTicketRequested(mapId as String)
    }

    fun renderMarkersSnapshot(x: Int, y: Int) {
        // Markers and the user location view pass through b before the drawing cache is read, and
        // through a afterwards, at positions rebuilt from markerTickets.
        for (marker in markerViews) tileView?.b(marker)
        if (userLocationView != null) tileView?.b(userLocationView)
        tileView?.setDrawingCacheEnabled(true)
        // The cache bitmap is copied before the drawing cache is switched off again.
        val bitmap = Bitmap.createBitmap(tileView?.drawingCache!!)
        tileView?.setDrawingCacheEnabled(false)
        // The tap is shifted by the scroll offset into bitmap coordinates: a tap at 900 with
        // scrollX 500 puts the pointer at 400.
        val mapX = x - (tileView?.scrollX as Int)
        val mapY = y - (tileView?.scrollY as Int)
        drawLocationPointer(bitmap, mapX, mapY)
        updateTileState(x, y)
        // Uses the index pairing: markerViews[i] goes back at markerTickets[i]'s position ×64.
        for ((index, marker) in markerViews.withIndex()) {
            val ticketRef = markerTickets[index]
            tileView?.a(marker, ticketRef.getMapX() * 64, ticketRef.getMapY() * 64)
        }
        // The user marker is recomputed from lastLocation rather than reused.
        if (userLocationView != null) placeUserLocationMarker()
    }

    fun writeStreamToFile(source: InputStream, target: File) {
        try {
            // Copies the whole remaining source into target. The source is not closed here, which
            // extractTarStream depends on, because it passes the same tar reader for every entry.
            // Failures are swallowed, leaving a partial or missing file.
            val output = FileOutputStream(target)
            StreamUtils.copy(source, output)
            output.close()
        } catch (exception: Exception) {
        }
    }

    @Throws(IOException::class)
    fun extractTarStream(tarStream: InputStream, outputDir: File) {
        // Walks entries in order; for each one the reader itself is the source of that entry's
        // bytes, written to a path checked by resolveInsideDirectory. Entries whose path falls
        // outside outputDir are skipped. Exceptions from nextEntry propagate to the caller.
        val tar = TarStreamReader(tarStream)
        var entry = tar.nextEntry()
        while (entry != null) {
            val file = resolveInsideDirectory(outputDir, entry.getName())
            if (file != null) writeStreamToFile(tar, file)
            entry = tar.nextEntry()
        }
        tar.close()
    }

    private fun resolveInsideDirectory(baseDir: File, name: String): File? {
        // Both paths are made canonical, so .. parts and symbolic links are resolved first. With
        // base /t/m, a/b.png gives /t/m/a/b.png and is kept, while ../x.png gives /t/x.png and
        // yields null. The separator suffix also rejects the base itself and siblings such as
        // /t/m2.
        val base = baseDir.canonicalFile
        val target = File(baseDir, name).canonicalFile
        return if (target.path.startsWith(base.path + File.separator)) target else null
    }

    fun updateTicket(ticket: TicketRef, visible: Boolean) {
        // Finds the ticket's index by id in markerTickets and takes the view at the same index;
        // index counts up before the test, so it holds the match's position.
        var markerToUiUpdate: ImageView? = null
        var index = -1
        for (marker in markerTickets) {
            index++
            if (marker.getTicketId() == ticket.getTicketId()) {
                markerToUiUpdate = markerViews[index]
                break
            }
        }
        // Visible tickets keep their view and only get a new icon; hidden ones go through b and
        // leave both lists at that index. An unknown id changes nothing.
        if (visible) {
            markerToUiUpdate?.setBackgroundResource(markerIconFor(ticket.getState(), ticket.isArchived()))
        } else if (markerToUiUpdate != null) {
            tileView?.b(markerToUiUpdate)
            markerViews.removeAt(index)
            markerTickets.removeAt(index)
        }
    }

    fun selectTicket(ticketKey: String, index: Int, exactIndex: Boolean) {
        dismissPopup()
        var markerToZoomTo: ImageView? = null
        var markerPosition: Point? = null
        // A valid index is trusted without checking the id; otherwise the ticket is looked up by
        // id. Coordinates are truncated to whole grid units before ×64, so 12.7 gives 768.
        if (index > -1 && index < markerViews.size) {
            markerToZoomTo = markerViews[index]
            val markerTicket = markerTickets[index]
            markerPosition = Point(markerTicket.getMapX().toInt() * 64, markerTicket.getMapY().toInt() * 64)
        } else {
            var currIndex = 0
            for (marker in markerTickets) {
                if (marker.getTicketId() == ticketKey) {
                    markerToZoomTo = markerViews[currIndex]
                    markerPosition = Point(marker.getMapX().toInt() * 64, marker.getMapY().toInt() * 64)
                    break
                }
                currIndex++
            }
        }
        // Posted to the tile view's queue, so it runs on a later pass of the UI thread; if no
        // ticket matched, nothing moves and no popup opens.
        tileView?.post {
            markerPosition?.let { tileView?.a(it.x.toDouble(), it.y.toDouble()) }
            markerToZoomTo?.let { onMarkerClicked(it) }
        }
    }

    fun updateLocation(location: Location) {
        // The first fix is only stored; later fixes first pass the previous user view to b.
        if (lastLocation == null) lastLocation = location
        else {
            if (userLocationView != null) tileView?.b(userLocationView)
            lastLocation = location
        }
        // The location is projected only when boundaries exist; placeUserLocationMarker itself
        // still needs at least two.
        if (!(coordinateBounds.isNullOrEmpty())) placeUserLocationMarker()
    }

    @Throws(IOException::class)
    fun buildTileCache(attachments: List<Attachment>, mapId: String): File {
        // Returns the folder with this map's tiles. The cached path runs when the document has a
        // non-empty attachments entry and s3Status is not CREATED; otherwise tiles are unpacked
        // from the attachments passed in.
        val mapDocument = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(mapId) as Document
        val mapDocumentProperties = mapDocument.currentRevision.properties
        if (mapDocumentProperties.containsKey("attachments") && !mapDocumentProperties.isEmpty() && !(mapDocumentProperties.get("s3Status") != null && mapDocumentProperties.get("s3Status") == "CREATED")) {
            // Five tar files for levels 2 to 6, and five single PNGs: one for level 0 and four for
            // level 1, named by row and column.
            val files = arrayListOf("tiles_5.tar", "tiles_4.tar", "tiles_3.tar", "tiles_2.tar", "tiles_6.tar", "tiles_0_0x0.png", "tiles_1_1x0.png", "tiles_1_0x0.png", "tiles_1_0x1.png", "tiles_1_1x1.png")
            val tileDirectory = getTileDirectory(mapId)
            val mapDoc = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(mapId) as Document
            val renderinfo = mapDoc.currentRevision.properties.get("renderinfo") as HashMap<*, *>
            val key = renderinfo.get("md5") as String
            val connection = AppConfig.getInstance().getCurrentProject()
            // The checksum stored for this map at the last load, from the mapkeyid preferences,
            // decides between fetching links and reusing local files.
            val storedId = context!!.getSharedPreferences("mapkeyid", Context.MODE_PRIVATE).getString(mapId, "")
            // A new or changed map checksum means the tiles have to be fetched again. The checksum
            // is stored first, so a failed link fetch can blank it again.
            if (storedId == "") {
                saveMapKey(mapId, key)
                // When the checksum is unknown or has changed, tiles are fetched asynchronously
                // through fetchMapLinks, and the directory is returned right away, before any
                // download ends.
                fetchMapLinks(connection.getName(), connection.getProjectId())
            } else if (!storedId.equals(key)) {
                saveMapKey(mapId, key)
                fetchMapLinks(connection.getName(), connection.getProjectId())
            } else {
                // With the same checksum, tar files already in the folder are unpacked in place,
                // and each PNG is read fully and written back to its own path. readTileFile turns
                // any read failure into null, and those files are skipped.
                for (file in files) {
                    if (file.contains("tar")) {
                        try {
                            val tarStream = readTileFile(File(tileDirectory, file))
                            if (tarStream != null) extractTarStream(tarStream, tileDirectory)
                        } catch (exception: Exception) {
                        }
                    } else {
                        try {
                            val tileFile = File(tileDirectory, file)
                            val stream = readTileFile(tileFile)
                            // The whole file is held in memory first, so the write can replace the
                            // file it was read from.
                            if (stream != null) writeStreamToFile(stream, tileFile)
                        } catch (exception: Exception) {
                        }
                    }
                    tilesNeedReload = false
                }
            }
            return tileDirectory
        } else {
            // Only when hasCachedTiles is set: this project's folder for this map is deleted
            // recursively before unpacking, and both flags are cleared.
            if (hasCachedTiles) {
                val projectsDir = AppUtils.getInstance().getTileViewImagesDir()
                val dbName = AppConfig.getInstance().getCurrentProject().getProjectId()
                for (dbDir in projectsDir.listFiles()) {
                    if (dbName == dbDir.name) for (mapDir in dbDir.listFiles()) {
                        if (mapId == mapDir.name) {
                            FileUtils.deleteRecursive(mapDir)
                            tilesNeedReload = false
                            hasCachedTiles = false
                        }
                    }
                }
            }
            val tileDirectory = getTileDirectory(mapId)
            tilesNeedReload = false
            // Each tar attachment is unpacked into the folder; any other attachment is written
            // under its own name, provided that name resolves inside the folder. For tar files any
            // exception is caught, so one bad archive does not stop the rest.
            for (attachment in attachments) {
                val filename = attachment.name
                if (filename.contains("tar")) {
                    try {
                        extractTarStream(attachment.content, tileDirectory)
                    } catch (exception: IOException) {
                    } catch (exception: CouchbaseLiteException) {
                    } catch (exception: Exception) {
                    }
                } else {
                    try {
                        val attachmentFile = resolveInsideDirectory(tileDirectory, attachment.name)
                        if (attachmentFile != null) writeStreamToFile(attachment.content, attachmentFile)
                    } catch (exception: CouchbaseLiteException) {
                    }
                }
            }
            return tileDirectory
        }
    }

    fun readTileFile(targetFile: File): ByteArrayInputStream? {
        // Reads the whole file into memory; any failure becomes null, which callers treat as
        // nothing to unpack.
        return try {
            ByteArrayInputStream(FileUtils.readFileToByteArray(targetFile))
        } catch (exception: Exception) {
            null
        }
    }

    fun downloadMapTiles(maplink: String, database: String, mapId: String, projectId: String, fileName: String) {
        // Each call starts its own IO coroutine, so several downloads from fetchMapLinks can run
        // at once.
        CoroutineScope(Dispatchers.IO).launch {
            downloadFilesTask(maplink, projectId, mapId, fileName, this@MapTicketFragment)
        }
    }

    fun fetchMapLinks(target: String, projectId: String) {
        // Asks the server for this map's download links; the answer object is turned into JSON
        // through Gson, and every value is taken as one link string.
        DradeNiaApiClient.getInstance().getMapLinks(target, mapId, object : DradeNiaApiClient.ResponseCallback {
            override fun onSuccess(data: Any?) {
                try {
                    AlertDialogHelper.get().dismissProgress()
                    val values = ArrayList<String>()
                    val gson = Gson()
                    val json = JSONObject(gson.toJson(data))
                    val iterator = json.keys()
                    while (iterator.hasNext()) {
                        values.add(json.get(iterator.next()) as String)
                    }
                    for (link in values) {
                        // markerCounter counts started downloads, one per link.
                        markerCounter += 1
                        // The link path holds the database at index 3, the map id at 4 and the file name at 5.
                        val userToken = Regex("/").split(link, 0).toTypedArray()
                        // The file name is that path part up to the first ?, so tiles_3.tar?x=1
                        // gives tiles_3.tar.
                        val fileName = Regex("\\?").split(userToken[5], 0).toTypedArray()
                        downloadMapTiles(link, userToken[3], userToken[4], projectId, fileName[0])
                    }
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                }
            }

            // On failure the map is not rebuilt from downloads; the checksum is blanked so the
            // next load fetches the links again.
            override fun onFailure(error: RetrofitError?) {
                mapId?.let { saveMapKey(it, "") }
            }
        })
    }

    fun onMarkerClicked(sender: View) {
        // Opens a detail popup for the clicked marker, whose tag holds the ticket id; any open
        // popup is closed first.
        if (ticketPopup != null) dismissPopup()
        if (ticketPopup == null) {
            val ticketRef = TicketRecord(sender.tag as String)
            ticketRef.loadDetails()
            var isParticipant = false
            // isParticipant is true only in area mode with the list disabled, when the ticket is
            // among the presenter's selected tickets.
            if (!useTicketList && SessionManager.getInstance().getArea().equals("area")) {
                if (presenter?.getSelectedTickets()!!.contains(ticketRef.documentId)) isParticipant = true
            }
            val mCurrentScreenOrientation = activity!!.resources.configuration.orientation
            val parentView = view?.findViewById<ViewGroup>(R.id.fragment_tileview_container_frameLayout)
            // The last argument is 3 in portrait and 2 otherwise.
            ticketPopup = TicketPopup(activity, parentView, sender, if (mCurrentScreenOrientation == Configuration.ORIENTATION_PORTRAIT) 3 else 2)
            ticketPopup?.bind(ticketRef, isParticipant, isTicketMode(), object : TicketPopupBase.Callback {
                override fun onOpen() {
                    // Open closes the popup and toggles the ticket's selection in the presenter.
                    if (ticketPopup != null) dismissPopup()
                    notifyTicketSelected(sender.tag as String)
                }

                override fun onDetails() {
                    if (ticketPopup != null) dismissPopup()
                    // Details closes the popup, ends the detail-popup tour and routes the tag
                    // through onMarkerSelected.
                    AppHelper.getInstanceLazy().markTourEnded(activity as Context, OnboardingHelper.TourType.MAP_TICKET_DETAIL_POPUP_TOUR.name)
                    getPresenter()!!.dismissTour()
                    onMarkerSelected(sender.tag as String)
                }
            })
            ticketPopup?.show()
            // After showing, the marker-selection tour is marked ended and the presenter moves to
            // the detail-popup tour step.
            AppHelper.getInstanceLazy().markTourEnded(activity as Context, OnboardingHelper.TourType.MAP_MARKER_SELECTION_TOUR.name)
            presenter?.onTourStep(OnboardingHelper.TourType.MAP_TICKET_DETAIL_POPUP_TOUR)
            ticketPopup?.update()
        }
    }

    /**
     * If the filter's project id or its target is not set, this returns without calling
     * onCompletion.
     */
    fun loadMarkerTickets(onCompletion: (ArrayList<TicketRef>?, String?) -> Unit) {
        // Area mode with the list disabled takes the group and map id from the presenter's
        // selection; other modes take them from the filter and need both.
        val responsible: String
        val participant: String
        if (!useTicketList && SessionManager.getInstance().getArea().equals("area")) {
            responsible = presenter?.getSelectedMapGroupId() as String
            participant = presenter?.getSelectedMapId() as String
        } else {
            if (presenter?.getFilter()?.groupId == null || presenter?.getFilter()?.mapId == null) return
            responsible = presenter?.getFilter()?.groupId!!
            participant = presenter?.getFilter()?.mapId!!
        }
        // The filter's isArchived flag is passed on as shouldFilterDeleted; the repository's
        // result and error go straight to onCompletion.
        val shouldFilterDeleted = presenter?.getFilter()?.isArchived as Boolean
        DocumentRepository.getInstance().loadMarkerTickets(presenter?.getFilter() as TicketFilter, participant, responsible, shouldFilterDeleted) { list, error -> onCompletion(list, error) }
    }

    fun addTicket(ticket: TicketRef) {
        // A ticket is added only when its archived state matches the filter: with isArchived
        // false, an archived ticket is skipped and a live one becomes a marker.
        val shouldAddDeletedOnly = (presenter?.getFilter()?.isArchived as Boolean) && ticket.isArchived()
        val shouldAddNonDeletedOnly = !(presenter?.getFilter()?.isArchived as Boolean) && !ticket.isArchived()
        if (shouldAddDeletedOnly || shouldAddNonDeletedOnly) {
            addMarkerTicket(ticket)
        }
    }

    fun drawLocationPointer(snapShotImage: Bitmap, x: Int, y: Int) {
        // Builds the new ticket's preview: a mutable ARGB_8888 copy of the snapshot with the
        // pointer image centred on (x, y). DENSITY_NONE on both bitmaps keeps drawing at raw pixel
        // sizes.
        val image = BitmapFactory.decodeResource(resources, R.drawable.image_maplocation_pointer)
        image.density = Bitmap.DENSITY_NONE
        val canvasImage = snapShotImage.copy(Bitmap.Config.ARGB_8888, true)
        canvasImage.density = Bitmap.DENSITY_NONE
        val canvas = Canvas(canvasImage)
        // Centring subtracts half the image size: a 48-pixel-wide pointer at x 400 starts at 376.
        canvas.drawBitmap(image, (x - image.width / 2).toFloat(), (y - image.height / 2).toFloat(), null)
        // The result is drawn onto a white bitmap of the same size, which turns any transparent
        // pixels white; equal sizes make both centring offsets 0.
        AttachmentStore.snapshot = Bitmap.createBitmap(canvasImage.width, canvasImage.height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.color = Color.WHITE
        val secondCanvas = Canvas(AttachmentStore.snapshot)
        secondCanvas.drawPaint(paint)
        secondCanvas.drawBitmap(canvasImage, ((secondCanvas.width - canvasImage.width) / 2).toFloat(), ((secondCanvas.height - canvasImage.height) / 2).toFloat(), null)
    }

    fun buildTilePath(path: String): String {
        // Pattern for one detail level inside tilesDirectory: level 3 gives
        // <dir>/tiles_3_%row%x%col%.png, with the row and column placeholders left in.
        return tilesDirectory?.path + "/tiles_" + path + "_%row%x%col%.png"
    }

    fun getTileDirectory(path: String): File {
        // The folder is the tile images directory, then the project id, then the given name, which
        // is a map id in every call here; mkdirs creates it if needed.
        val tilesDirectory = AppUtils.getInstance().getTileViewImagesDir()
        val directory = File(tilesDirectory, "/" + AppConfig.getInstance().getCurrentProject().getProjectId() + "/" + path)
        directory.mkdirs()
        return directory
    }

    fun notifyTicketSelected(ticketId: String): Unit? {
        // Returns null when no presenter is set.
        return presenter?.toggleTicketSelection(ticketId)
    }

    // The container's calls: loadMap draws the map anew, reloadTickets its markers.
    fun loadMap() = startMapShowingTask()

    /**
     * Forces a marker reload even when markersDirty was clear.
     */
    fun reloadTickets() {
        setRefreshRequired(true)
        refreshMarkers()
    }

    fun setListener(presenter: TicketMapPresenter?) {
        this.presenter = presenter
    }

    /**
     * Set from the IO coroutine in startMapShowingTask and read on the main thread by tracking and
     * placement.
     */
    fun setCoordinateBoundsList(coordinateBounds: List<CoordinateBound>?) {
        this.coordinateBounds = coordinateBounds
    }

    override fun onClick(sender: View) {
        // Next calls onMapRequested and previous calls onMapChanged, each with the current map id;
        // mapId must be set.
        when (sender.id) {
            R.id.fragment_tileView_nextMap_floatingActionButton -> presenter?.onMapRequested(mapId!!)
            R.id.fragment_tileView_previousMap_floatingActiionButton -> presenter?.onMapChanged(mapId!!)
            R.id.fragment_tileview_switchToGeoMap_floatingActionButton -> presenter?.onSvgMapOpened(mapId!!)
        }
    }

    override fun b(scale: Double) {
        // Keeps currentScale in step with the view and stores the zoom level for 64 × scale as
        // text; at scale 0.0625 getZoomLevel gets 4.
        currentScale = scale
        scaleText = AppUtils.getInstance().getZoomLevel(64 * scale).toString()
    }

    override fun e(x: Int, y: Int) {
        // This callback closes any open popup.
        if (ticketPopup != null) {
            dismissPopup()
        }
    }

    /**
     * The callbacks from here down have empty bodies, so those events change nothing here.
     */
    override fun a(scale: Double) {}

    override fun a(x: Int, y: Int) {}

    override fun a(x: Int, y: Int, width: Int, height: Int) {}

    override fun a(view: View, x: Int, y: Int) {}

    override fun b(x: Int, y: Int) {}

    override fun c(scale: Double) {}

    override fun c(x: Int, y: Int) {}

    override fun d(x: Int, y: Int) {}

    override fun f(x: Int, y: Int) {}

    override fun h(x: Int, y: Int) {}

    override fun i(x: Int, y: Int) {}

    override fun j(x: Int, y: Int) {}

    override fun onDetailLevelChanged() {}

    override fun onRenderComplete() {}

    override fun onRenderStart() {}

    // The container implements these under the names it shares with the SVG and geo map listeners.
    interface TicketMapPresenter {
        fun onTicketListUpdated(tickets: Any, position: Int)
        fun onTicketListShown(tickets: Any, position: Int, isFiltered: Boolean)
        fun toggleTicketSelection(ticketId: String)
        fun onTourStep(tour: OnboardingHelper.TourType)
        fun isSelectionMode(): Boolean
        /**
         * getFilter supplies groupId, mapId and isArchived for marker loading and for addTicket.
         */
        fun getFilter(): TicketFilter
        fun onMarkerTapped(ticketId: String?)
        fun getSelectedTickets(): List<String>
        fun setCurrentMapId(ticketId: String?)
        fun dismissTour()
        fun onNewTicketRequested(mapId: String)
        fun getMapIndex(mapId: String): Int?
        fun canSelectTickets(): Boolean
        fun getSelectedMapIdOrNull(): String?
        fun onMapChanged(mapId: String)
        fun onMapRequested(mapId: String)
        fun getSelectedMapId(): String
        fun getSelectedMapGroupId(): String?
        fun onSvgMapOpened(mapId: String)
    }

    inner class XCoordinateComparator : Comparator<CoordinateBound> {
        /**
         * Sorts descending by xcoordinate: points at longitude 12, 10 and 11 come out as 12, 11,
         * 10.
         */
        override fun compare(lhs: CoordinateBound, rhs: CoordinateBound): Int {
            if (lhs.xcoordinate > rhs.xcoordinate) return -1
            return if (lhs.xcoordinate < rhs.xcoordinate) 1 else 0
        }
    }

    inner class YCoordinateComparator : Comparator<CoordinateBound> {
        /**
         * Sorts descending by ycoordinateMin, the latitude, on the same pattern.
         */
        override fun compare(lhs: CoordinateBound, rhs: CoordinateBound): Int {
            if (lhs.ycoordinateMin > rhs.ycoordinateMin) return -1
            return if (lhs.ycoordinateMin < rhs.ycoordinateMin) 1 else 0
        }
    }

    /**
     * Holds one geo boundary point. setBounds stores x, y, latitude and longitude as xMin, yMin,
     * xMax and yMax, and the getters read them back as ycoordinateMax (x), ycoordinate (y),
     * ycoordinateMin (latitude) and xcoordinate (longitude).
     */
    inner class CoordinateBound {
        var xMin = 0.0
        var yMin = 0.0
        var xMax = 0.0
        var yMax = 0.0

        val ycoordinate: Double
            get() = yMin

        fun setBounds(xMin: Double, yMin: Double, xMax: Double, yMax: Double) {
            this.xMin = xMin
            this.yMin = yMin
            this.xMax = xMax
            this.yMax = yMax
        }

        val ycoordinateMax: Double
            get() = xMin

        val ycoordinateMin: Double
            get() = xMax

        val xcoordinate: Double
            get() = yMax
    }
}
