/*
 * Shows project tickets as markers on a Mapbox map inside an Android fragment, optionally over a
 * raster tile overlay tied to the map document held in documentId. The map arrives asynchronously:
 * requestMap or showMap hands it to setupMap, which picks a starting camera and reports whether
 * the overlay path applies; that path reuses or downloads tiles, adds a raster layer, then
 * registers listeners and loads tickets, while the plain path goes straight to listeners and
 * tickets. Tapping empty map fetches a static image of the spot, stamps a pointer on it, stores it
 * with the coordinates in AttachmentStore and asks the listener to start a new ticket. Tapping a
 * marker builds a popup from the ticket's document, and tapping that popup passes a ticket list
 * and position, or just the ticket id, on to the listener. Callers set documentId, pendingTicketId
 * and reloadPending through setters before the map loads or a reload runs.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.couchbase.lite.Document
import com.dradenia.edcontrols.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.RasterLayer
import com.mapbox.mapboxsdk.style.sources.RasterSource
import com.mapbox.mapboxsdk.style.sources.TileSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import androidx.core.content.ContextCompat
import unnamed.OnboardingHelper.TourType

class EDGeoMapFragment : Fragment() {

    //region Attributes

    private var mapView: MapView? = null
    /**
     * Stays null until getMapAsync delivers the map in requestMap; most methods guard with ?., but
     * loadTickets, reloadTickets, updateTicket, getTicketIds and getInfoWindow dereference it with
     * !!, so they must only run once the map has loaded.
     */
    private var mapBoxMap: MapboxMap? = null
    /**
     * Recenters on the device position when tapped; wired in initMapView.
     */
    private var locationButton: FloatingActionButton? = null
    /**
     * Shown only while documentId is set (see updateLocationButton); tapping it asks the listener
     * to open the tile map for that document.
     */
    private var switchButton: FloatingActionButton? = null

    /**
     * Receives every ticket-list, selection and tour event; several paths use listener!!, so
     * setListener must run before the user can tap the map or a marker.
     */
    private var listener: TicketListener? = null

    /**
     * Set by getInfoWindow when a marker's popup is built and cleared by clearSelection;
     * onMapClicked uses it to decide whether a tap only closes the popup or starts a ticket.
     */
    private var selectedMarker: Marker? = null
    /**
     * Ticket id to select once markers load; loadTickets consumes it and resets it to null, so it
     * is applied at most once per setSelectedTicketId.
     */
    private var pendingTicketId: String? = null

    /**
     * Set through setRefreshRequired; reloadTickets refetches markers only when this is true and
     * clears it before fetching.
     */
    private var reloadPending: Boolean = false
    /**
     * Map document id; when non-null the fragment is in overlay mode: setupMap uses the overlay
     * camera, tiles are loaded for it and the switch button is shown. onMarkerSelected resets it
     * to null.
     */
    private var documentId: String? = null
    /**
     * Copied from the session's auto-sync setting in initMapView; when true, marker taps list
     * every marker id and popups hide the audit selection icon.
     */
    private var auditMode = false

    /**
     * Serves as the maximum zoom in setupMap and as the zoom of every single-point camera except
     * the overlay camera, which uses the overlay's own maxzoom.
     */
    private val defaultZoom = 20.0

    /**
     * Holds the downloaded overlay tiles per document: checked by showGeoOverlay, filled by
     * getOverlayTiles and read by loadRasterTiles.
     */
    private val tileStore = WebAssetManager()

    //endregion

    // The container implements these under the names it shares with the tile and SVG map listeners.
    interface TicketListener {
        // In audit mode onMarkerSelected passes every marker id with the tapped ticket's position
        // in that list.
        fun onTicketListUpdated(tickets: Any, position: Int)
        // isAuditUIDisplay is true only for the filtered selected-ticket list built in
        // onMarkerSelected; the all-markers list is passed with false.
        fun onTicketListShown(tickets: Any, position: Int, isAuditUIDisplay: Boolean)
        fun toggleTicketSelection(ticketId: String)
        fun onTourStep(type: TourType)
        fun getSelectedTickets(): List<String>
        fun isSelectionMode(): Boolean
        // onMarkerSelected passes null here after showing a ticket list.
        fun setCurrentMapId(selectedTicketId: String?)
        fun getFilter(): TicketFilter
        // onMarkerSelected tests this string with contains(ticketId), so a substring match is
        // enough to take the filtered-list path.
        fun getSelectedMapIdOrNull(): String?
        fun onTileMapOpened(mapID: String)
        // saveMapState calls this with the fixed id "EDGeomapMapID" once the zoom and coordinates
        // are stored.
        fun onNewTicketRequested(mapID: String)
        fun dismissTour()
        // Gates ticket creation on a map tap; false shows a no-permission snackbar instead.
        fun canSelectTickets(): Boolean
        fun onMarkerTapped(ticketId: String?)
    }

    /**
     * Stamps the location pointer onto the downloaded static image and stores the result as
     * AttachmentStore.snapshot. With a map loaded the pointer is centered on the image, which is
     * the tapped point since the static request is centered on it; without a map it is centered on
     * (x, y). Example: a 1024x768 image and a 48x48 pointer put the pointer's top-left corner at
     * (488, 360).
     */
    private fun drawSnapshot(snapShotImage: Bitmap, x: Int, y: Int) {
        val pointer = BitmapFactory.decodeResource(
                resources, R.drawable.image_maplocation_pointer)
        // DENSITY_NONE on both bitmaps makes drawBitmap use raw pixel sizes instead of rescaling
        // between densities, so the offsets computed here stay in image pixels.
        pointer.density = Bitmap.DENSITY_NONE
        val halfBitmapWidth = (snapShotImage.width / 2) - (pointer.width / 2)
        val halfBitmapHeight = (snapShotImage.height / 2) - (pointer.height / 2)
        // A decoded bitmap may be immutable; a mutable ARGB_8888 copy is needed before a Canvas
        // can draw on it.
        val newBitmap = snapShotImage.copy(Bitmap.Config.ARGB_8888, true)
        newBitmap.density = Bitmap.DENSITY_NONE
        val canvas = Canvas(newBitmap)
        if (mapBoxMap != null) {
            canvas.drawBitmap(pointer, halfBitmapWidth.toFloat(), halfBitmapHeight.toFloat(), null)
        } else {
            canvas.drawBitmap(pointer, (x - (pointer.width / 2)).toFloat(),
                    (y - (pointer.height / 2)).toFloat(), null)
        }
        // The final bitmap has newBitmap's size, so both offsets below come out as 0 and the copy
        // covers the white fill exactly; the white only shows through transparent pixels.
        val snapshot = Bitmap.createBitmap(newBitmap.width, newBitmap.height, Bitmap.Config.ARGB_8888)
        val backgroundPaint = Paint()
        backgroundPaint.color = Color.WHITE
        val snapshotCanvas = Canvas(snapshot)
        snapshotCanvas.drawPaint(backgroundPaint)
        val top = (snapshotCanvas.width - newBitmap.width) / 2
        val left = (snapshotCanvas.height - newBitmap.height) / 2
        snapshotCanvas.drawBitmap(newBitmap, top.toFloat(), left.toFloat(), null)
        AttachmentStore.snapshot = snapshot
    }

    /**
     * Records the camera zoom and the coordinates for the new-ticket flow in AttachmentStore, then
     * asks the listener to open ticket creation. The zoom is truncated, e.g. 17.8 is stored as
     * "17"; with no map the stored string is "null".
     */
    private fun saveMapState(targetLocation: LatLng?) {
        val zoom = mapBoxMap?.cameraPosition?.zoom
        val geoMapZoomLevel = zoom?.toInt()
        AttachmentStore.zoomLevel = geoMapZoomLevel.toString()

        if (targetLocation != null) {
            // myLocation is null while the device position is unknown, so the stored own position
            // falls back to 0.0 for each coordinate.
            AttachmentStore.myLatitude = mapBoxMap?.myLocation?.latitude ?: 0.0
            AttachmentStore.myLongitude = mapBoxMap?.myLocation?.longitude ?: 0.0
            AttachmentStore.targetLatitude = targetLocation.latitude
            AttachmentStore.targetLongitude = targetLocation.longitude
        } else {
            AttachmentStore.myLongitude = 0.0
            AttachmentStore.myLatitude = 0.0
            AttachmentStore.targetLatitude = mapBoxMap?.cameraPosition?.target?.altitude
            AttachmentStore.targetLongitude = mapBoxMap?.cameraPosition?.target?.altitude
        }
        // Runs last so the listener sees the zoom, the coordinates and, when called from
        // createTicket, the snapshot already stored.
        listener?.onNewTicketRequested("EDGeomapMapID")
    }


    /**
     * Builds the info-window view for a ticket whose details are already loaded (see
     * getInfoWindow): header color from state, audit icon, short id, timeline count, dates, title
     * and description.
     */
    fun createPopupView(ticket: TicketRecord): View {
        val popupWindowView = LayoutInflater.from(activity).inflate(R.layout.geomap_ticket_detail_popup, null)

        val startedDateLabel = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_startedDate_label_textView)
        val startedDateValue = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_startedDate_value_textView)
        val dueDateLabel = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_dueDate_label_textView)
        val dueDateValue = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_dueDate_value_textView)
        val timeline = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_timeline_entries_textView)

        // getAuditStatus yields -1, 1 or 3; setAuditSelection shows the selection icon only for 1
        // or 2.
        val ticketSelection: Int = getAuditStatus()
        setAuditSelection(popupWindowView, ticket, ticketSelection)

        val header = popupWindowView.findViewById<RelativeLayout>(R.id.geomap_ticket_detail_popup_layout_header_container_view)
        val context = popupWindowView.resources
        // The archived color is the default and stays for archived tickets and for any state other
        // than created, started or completed.
        var status = R.color.ticket_status_archived_color
        when (ticket.state) {
            "created" -> if (!ticket.isArchived) status = R.color.ticket_status_created_color
            "started" -> if (!ticket.isArchived) status = R.color.ticket_status_started_color
            "completed" -> if (!ticket.isArchived) status = R.color.ticket_status_completed_color
        }
        header.setBackgroundColor(context.getColor(status))

        // When the current user is the ticket's reporter, the date and timeline rows are hidden.
        // The loop stops at the reporter key whether or not the emails match.
        if (ticket.participants != null) {
            for (key in ticket.participants!!.keys) {
                if (key == "reporter") {
                    val reporter = ticket.participants!![key]!!
                    val reporterEmail = reporter["email"] as String?
                    if (reporterEmail == SessionManager.getInstance().currentUser.email) {
                        startedDateLabel.visibility = View.GONE
                        startedDateValue.visibility = View.GONE
                        dueDateLabel.visibility = View.GONE
                        dueDateValue.visibility = View.GONE
                        timeline.visibility = View.GONE
                    }
                    break
                }
            }
        }

        val passcode = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_ticket_id_textView)
        passcode.text = ticket.shortTicketId

        // The timeline count comes from the ticket's stored document rather than the TicketRecord;
        // its "timeline" property is read as a list and only its size is shown.
        val details = AppConfig.getProjectHolder().project.database.getDocument(ticket.documentId)
        val timelineEntries = (details.getProperty("timeline") as List<*>).size
        timeline.text = "$timelineEntries ${popupWindowView.resources.getString(R.string.m_lbl_ent_timlin)}"

        val thumbNail = popupWindowView.findViewById<ImageView>(R.id.geomap_ticket_detail_popup_layout_thumbnail_imageView)
        // Started with the thumbnail view and not awaited; the popup is returned right away.
        val loader = DueDateLoader(ticket.documentId, thumbNail, null)
        loader.start()

        startedDateLabel.text = "${popupWindowView.resources.getString(R.string.m_lbl_st_on)}:"
        startedDateValue.text = AppHelper.getInstanceLazy().formatDisplayDate(ticket.creationDate!!)

        dueDateLabel.text = "${popupWindowView.resources.getString(R.string.m_lbl_end_on)}:"
        // this.context!! requires the fragment to be attached when the popup is built.
        val label = AppHelper.getInstance().getDueDateLabel(this.context!!,
                ticket.dueDate, ticket.state!!, ticket.isArchived)

        dueDateValue.text = label.text
        dueDateValue.setTextColor(label.textColor)

        val titleLabel = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_title_label_textView)
        titleLabel.text = "${popupWindowView.resources.getString(R.string.m_lbl_title)}:"

        val title = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_title_value_textView)
        val titleValue = ticket.title
        // An empty title, like an empty description below, is shown as "-"; both must be non-null.
        title.text = if (titleValue!!.isEmpty()) "-" else titleValue.toString()

        val descriptionLabel = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_description_label_textView)
        descriptionLabel.text = "${popupWindowView.resources.getString(R.string.m_lbl_desc)}:"

        val description = popupWindowView.findViewById<TextView>(R.id.geomap_ticket_detail_popup_layout_description_value_textView)
        val descriptionValue = ticket.description
        description.text = if (descriptionValue!!.isNotEmpty()) descriptionValue.toString() else "-"

        return popupWindowView
    }

    /**
     * A ticketStatus of -1, or any value other than 1 and 2, hides the audit icon. For 1 or 2 the
     * icon is shown with a selected or unselected background depending on whether the listener's
     * selected tickets contain this ticket's document id.
     */
    fun setAuditSelection(view: View?, ticket: TicketRecord?, ticketStatus: Int) {
        if (ticketStatus == -1) {
            view!!.findViewById<ImageView>(R.id.geomap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView)
                    .visibility = View.GONE
        } else if (ticketStatus == 1 || ticketStatus == 2) {
            val ticketSelection = view!!.findViewById<ImageView>(R.id.geomap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView)
            ticketSelection.visibility = View.VISIBLE
            val selectedTickets: List<*> = listener?.getSelectedTickets()!!
            if (selectedTickets.contains(ticket!!.documentId)) {
                ticketSelection.setBackgroundResource(R.drawable.ticket_selection)
            } else {
                ticketSelection.setBackgroundResource(R.drawable.ticket_unselection)
            }

            // A tap closes the open popup and toggles the ticket through the listener; this
            // handler does not change the icon's background.
            ticketSelection.setOnClickListener {
                clearSelection()
                onTicketSelected(ticket.documentId as String)
            }
        } else {
            view!!.findViewById<ImageView>(R.id.geomap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView)
                    .visibility = View.GONE
        }
    }

    /**
     * Runs only when the map view exists. Downloads a 1024x768 static map image centered on
     * geoMapPoints at the current camera zoom on the IO dispatcher, then on the main thread stamps
     * the pointer, stores the snapshot, saves the map state (which triggers onNewTicketRequested)
     * and closes the progress dialog. An IOException leaves bitmap null, which leads to an error
     * dialog instead.
     */
    fun createTicket(longitude: Int, latitude: Int, geoMapPoints: LatLng) {
        if (mapView != null) {
            AlertDialogHelper.get().showProgress(activity as Context, activity!!.resources.getString(R.string.m_ldng_lding))

            CoroutineScope(Dispatchers.IO).launch {
                var bitmap: Bitmap? = null
                try {
                    val url = URL(ServerUrls.mapbox() + "/styles/v1/example-owner/STYLE_ID/static/" + geoMapPoints.longitude +
                            "," + geoMapPoints.latitude + "," +
                            mapBoxMap?.cameraPosition?.zoom + ",0.00,0.00/1024x768?access_token=" +
                            activity!!.resources.getString(R.string.accessToken))
                    val displayMetrics = DisplayMetrics()
                    activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

                    val urlConnection = url.openConnection()
                    bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream())

                } catch (exception: IOException) {
                }

                // Views, dialogs and the map are touched only after switching back to the main
                // dispatcher.
                withContext(Dispatchers.Main) {
                    if (bitmap != null) {
                        // The tap's projected screen point is passed on, though drawSnapshot
                        // centers the pointer on the image whenever a map is loaded.
                        val location: PointF? = mapBoxMap?.projection?.toScreenLocation(geoMapPoints)
                        drawSnapshot(bitmap!!, location?.x?.toInt() as Int, location!!.y.toInt())
                        saveMapState(geoMapPoints)
                        AlertDialogHelper.get().dismissProgress()
                    } else {
                        AlertDialogHelper.get().dismissProgress()
                        AlertDialogHelper.get().showDialog(context, false, null,
                                resources.getString(R.string.m_lbl_pjt_titl), "Issue in creating  bitmap image...",
                                resources.getString(R.string.m_btn_ok), null, null, null)
                    }
                }
            }
        }
    }

    /**
     * Closes the popup of the marker chosen in getInfoWindow, if it is showing, and forgets the
     * marker; nothing happens when no marker is selected.
     */
    fun clearSelection() {
        if (selectedMarker != null) {
            if (selectedMarker!!.isInfoWindowShown) {
                selectedMarker!!.hideInfoWindow()
            }
            selectedMarker = null
        }
    }

    /**
     * Builds a camera at zoom 20 on the project's stored location from the "location" map of the
     * project document. Values are parsed through toString, so numbers and numeric strings both
     * work. Returns null if a key is missing or either coordinate is exactly 0.0, e.g. latitude
     * 48.2 with longitude 0.0 gives null, letting setupMap fall back.
     */
    fun getLocationCamera(): CameraUpdate? {
        val project: ProjectSync = AppConfig.getProjectHolder().getProject()
        val doc: Document = project.getDatabase().getDocument(project.getProjectId())
        if (doc.getProperties().containsKey("location")) {
            val location: HashMap<String, Any> = doc.getProperty("location") as HashMap<String, Any>
            if (location.containsKey("latitude") && location.containsKey("longitude")) {
                val geoMapLatitude = (location["latitude"]).toString().toDouble()
                val geoMapLongitude = (location["longitude"]).toString().toDouble()
                if (geoMapLongitude != 0.0 && geoMapLatitude != 0.0) {
                    return CameraUpdateFactory.newLatLngZoom(
                            LatLng(geoMapLatitude, geoMapLongitude), defaultZoom)
                }
            }
        }
        return null
    }

    /**
     * Returns a camera on the device position at zoom 20, or null after prompting the user. A
     * result of -1 is PackageManager.PERMISSION_DENIED and leads to the settings snackbar;
     * disabled location services lead to a dialog whose settings button opens the system location
     * settings.
     */
    fun currentLocationCamera(): CameraUpdate? {
        val permission: Int = ContextCompat.checkSelfPermission(activity as Context, Manifest.permission.ACCESS_FINE_LOCATION)
        if (permission == -1) {
            showLocationSnackbar()
        } else if (!AppHelper.getInstance().isLocationEnabled(context!!)) {
            AlertDialogHelper.get().showDialog(context!!, false,
                    R.drawable.ic_action_locator,
                    context?.resources?.getString(R.string.m_lbl_invalid_date)!!,
                    context?.resources?.getString(R.string.m_wrn_loc_service)!!,
                    context?.resources?.getString(R.string.m_btn_cancel)!!,
                    null, context?.resources?.getString(R.string.m_btn_settings)!!) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                context!!.startActivity(intent)
            }

        } else {
            // myLocation is null until the map has a position fix; the !! then throws and the
            // catch turns that into a logged null.
            try {
                return CameraUpdateFactory.newLatLngZoom(LatLng(mapBoxMap?.myLocation!!.latitude,
                        mapBoxMap?.myLocation!!.longitude), defaultZoom)
            } catch (exception: Exception) {
                Log.d("Exception", "currentLocation" + exception.message)
                return null
            }
        }
        return null
    }

    private fun showLocationSnackbar() {
        // The LENGTH_INDEFINITE set below overrides the LENGTH_LONG given here, so the snackbar
        // stays until dismissed; its Settings action opens this app's details page.
        val snackBar = Snackbar
                .make(mapView!!, activity!!.resources.getString(R.string.m_wrn_loc_service), Snackbar.LENGTH_LONG)
                .setAction("Settings") { gotoSettings() }
        snackBar.setActionTextColor(Color.RED)
        snackBar.duration = Snackbar.LENGTH_INDEFINITE
        val sbView = snackBar.view
        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        snackBar.show()
    }

    /**
     * Opens the system details page for this app so the location permission can be granted;
     * request code 2 comes back through onActivityResult.
     */
    fun gotoSettings() {
        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity!!.packageName, null)
        i.data = uri
        startActivityForResult(i, 2)
    }

    /**
     * Centers at zoom 20 on whichever marker the map lists first; null when there are none, as
     * during the first setupMap before tickets load.
     */
    private fun buildMarkersCamera(): CameraUpdate? {
        val markers = mapBoxMap!!.markers
        if (markers.isNotEmpty()) {
            val firstMarker = markers[0]
            return CameraUpdateFactory.newLatLngZoom(
                    LatLng(firstMarker.position.latitude,
                            firstMarker.position.longitude), defaultZoom)
        }
        return null
    }

    /**
     * Reads fileInfo.geoOverlay from the document in documentId and centers on its location at its
     * maxzoom, e.g. location 47.37/8.54 with maxzoom 19 gives a camera there at zoom 19. Returns
     * null when any level is missing or null, or a coordinate string is empty. It also turns on
     * my-location and turns off rotation and the logo, repeating setupMap's settings.
     */
    fun getGeoOverlayCamera(): CameraUpdate? {
        mapBoxMap?.isMyLocationEnabled = true

        mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
        mapBoxMap?.uiSettings?.isLogoEnabled = false
        val doc = AppConfig.getProjectHolder().getProject().getDatabase().getDocument(documentId)
        if (doc.currentRevision.properties.containsKey("fileInfo") && doc.properties["fileInfo"] != null) {
            val fileInfo = doc.currentRevision.getProperty("fileInfo") as HashMap<*, *>
            if (fileInfo.containsKey("geoOverlay") && fileInfo["geoOverlay"] != null) {
                val geoOverlay = fileInfo["geoOverlay"] as HashMap<*, *>
                if (geoOverlay.containsKey("location") && geoOverlay["location"] != null && geoOverlay.containsKey("maxzoom") && geoOverlay["maxzoom"] != null) {
                    val location = geoOverlay["location"] as HashMap<*, *>
                    val latitude = location["latitude"].toString()
                    val longitude = location["longitude"].toString()
                    if (latitude != "" && longitude != "")
                        return CameraUpdateFactory.newLatLngZoom(
                                LatLng(latitude.toDouble(), longitude.toDouble()),
                                geoOverlay["maxzoom"].toString().toDouble())
                }
            }
        }
        return null
    }

    /**
     * Builds the tile archive URL as the overlay server base, a slash, then the document's
     * fileInfo.geoOverlay.url; null when any level of that path is missing or null.
     */
    private fun getOverlayUrl(documentId: String): String? {
        val doc = AppConfig.getProjectHolder().getProject().getDatabase().getDocument(documentId)
        if (doc.currentRevision.properties.containsKey("fileInfo") && doc.currentRevision.getProperty("fileInfo") != null) {
            val fileInfo = doc.currentRevision.getProperty("fileInfo") as HashMap<*, *>
            if (fileInfo.containsKey("geoOverlay") && fileInfo["geoOverlay"] != null) {
                val geoOverlay = fileInfo["geoOverlay"] as HashMap<*, *>
                if (geoOverlay.containsKey("url") && geoOverlay["url"] != null) {
                    return ServerUrls.overlays() + "/" + geoOverlay["url"]!!.toString()
                }
            }
        }
        return null
    }

    /**
     * Asks the MapView for its map only while none is held. The callback stores the map, sets the
     * isGeoMapLoaded preference, then runs setupMap and takes the overlay path or the plain path,
     * as showMap does.
     */
    fun requestMap() {
        if (mapBoxMap == null) {
            mapView?.getMapAsync { map: MapboxMap? ->
                mapBoxMap = map
                val preferences = AppUtils.getInstance().getLastEmailPreferences(activity)!!
                // The flag is written only when absent, so later loads leave the preference
                // untouched.
                if (!preferences.contains("isGeoMapLoaded")) {
                    val editor = AppUtils.getInstance().getLastEmailPreferences(activity)!!.edit()
                    editor.putBoolean("isGeoMapLoaded", true)
                    editor.commit()
                }
                if (setupMap(map!!)) {
                    showGeoOverlay()
                } else {
                    setMapListeners()
                    loadTickets()
                }
            }
        }
    }

    /**
     * Behaves like requestMap, so it does nothing once a map is held; showMap reruns setup on an
     * existing map.
     */
    fun initializeMap() {
        requestMap()
    }

    /**
     * Reruns camera setup and ticket loading on the held map, or requests the map when none exists
     * yet, in which case the same work runs from the async callback.
     */
    fun showMap() {
        val map = mapBoxMap
        if (map != null) {
            if (setupMap(map)) {
                showGeoOverlay()
            } else {
                setMapListeners()
                loadTickets()
            }
        } else {
            requestMap()
        }
    }

    /**
     * Tiles already stored for documentId are shown at once; otherwise they are downloaded when
     * the session is sync-ready. Without sync only an info dialog is shown, and neither listeners
     * nor tickets are loaded on that path.
     */
    fun showGeoOverlay() {
        if (tileStore.hasTiles(documentId)) {
            loadRasterTiles()
        } else if (SessionManager.getInstance().isSyncReady) {
            getOverlayTiles()
        } else {
            AlertDialogHelper.get().showDialog(activity, false,
                    null, resources.getString(R.string.m_lbl_pjt_titl), activity!!.resources.getString(R.string.m_wrn_net_req_oly),
                    resources.getString(R.string.m_btn_ok), null, null, null)
        }
    }

    /**
     * Downloads the document's tile archive on the IO dispatcher, unpacks it into the tile store
     * and deletes the archive. Every early return inside download@ ends only that block, so the
     * main-thread step still runs loadRasterTiles and closes the progress dialog on success and
     * failure alike.
     */
    fun getOverlayTiles() {
        AlertDialogHelper.get().showProgress(activity as Context, activity!!.resources.getString(R.string.m_ldng_lding))

        CoroutineScope(Dispatchers.IO).launch {
            run download@{
                val zippedFile: File
                try {
                    tileStore.clearOtherCaches(documentId)

                    val dir = AppUtils.getInstance().overlayTileViewImagesDir
                    zippedFile = File(dir, "tiles.tar")

                    // A document without an overlay path ends the block before any request is
                    // made.
                    val urlString = getOverlayUrl(documentId!!) ?: return@download
                    val url = URL(urlString)
                    val urlConnection = url.openConnection() as HttpURLConnection
                    urlConnection.requestMethod = "GET"
                    urlConnection.connect()
                    // Only a 200 response replaces the archive; for other codes any tiles.tar
                    // already in the directory stays, and the exists check below decides whether
                    // extraction goes on.
                    if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        if (zippedFile.exists()) zippedFile.delete()
                        if (zippedFile.createNewFile()) {
                            val output = FileOutputStream(zippedFile)
                            val input = BufferedInputStream(urlConnection.inputStream)
                            val buffer = ByteArray(1024)
                            var read = input.read(buffer)
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            while (read > 0) {
                                output.write(buffer, 0, read)
                                read = input.read(buffer)
                            }
                            output.flush()
                            output.close()
                            input.close()
                        }
                    }
                    if (!zippedFile.exists()) return@download
                } catch (e: IOException) {
                    // A null exception message also ends the block, through the elvis return,
                    // without logging.
                    Log.i("IOException", e.message ?: return@download)
                    return@download
                }

                // unpack the downloaded archive into the tile store
                try {
                    // An IOException while unpacking is ignored; the delete is then skipped, so
                    // the archive stays on disk.
                    tileStore.extractIfNeeded(zippedFile, documentId)
                    zippedFile.delete()
                } catch (ignored: IOException) {
                }
            }
            // Reached whether the block finished or returned early; loadRasterTiles adds the layer
            // only if a tiles directory exists.
            withContext(Dispatchers.Main) {
                loadRasterTiles()
                AlertDialogHelper.get().dismissProgress()
            }
        }
    }

    /**
     * Replaces all markers with the result of fetchTickets under a progress dialog. On success it
     * adds one marker per ticket, centers on the first marker when no overlay document is set, and
     * selects pendingTicketId once. An error or an empty list leaves the map without markers; the
     * dialog is dismissed in every callback.
     */
    fun loadTickets() {
        AlertDialogHelper.get().showProgress(activity as Context,
                activity!!.resources.getString(R.string.m_ldng_lding))

        CoroutineScope(Dispatchers.Main).launch {
            val markers = mapBoxMap!!.markers

            // Every existing marker is removed first so repeated loads do not stack duplicates.
            for (em in markers) {
                mapBoxMap?.removeMarker(em)
            }

            fetchTickets { geoMarkerTickets, error ->
                AlertDialogHelper.get().dismissProgress()

                if (error == null) {
                    if (geoMarkerTickets!!.isNotEmpty()) {
                        for (ticket in geoMarkerTickets) {
                            addTicketMarker(ticket)
                        }
                        if (documentId == null) {
                            val camera = buildMarkersCamera()
                            if (camera != null) {
                                mapBoxMap?.animateCamera(camera)
                            }
                        }
                        if (pendingTicketId != null) {
                            selectTicket(pendingTicketId!!, -1, true)
                            pendingTicketId = null
                        }
                    }
                }
            }

            // Called as soon as fetchTickets returns; nothing here waits for its callback.
            listener?.onTourStep(TourType.MAP_TICKET_CREATION_TOUR)
        }
    }

    /**
     * Picks a marker by index when markerIndex is in range, otherwise by matching its title, which
     * addTicketMarker sets to the ticket's document id. loadTickets passes -1, so that call always
     * uses the title lookup. The switch button is then refreshed for the current documentId.
     */
    fun selectTicket(ticketId: String, markerIndex: Int, isGotoTicket: Boolean) {
        clearSelection()
        var marker: Marker? = null
        if (mapBoxMap?.markers != null) {
            val markers = mapBoxMap?.markers as ArrayList<Marker>
            if (markerIndex > -1 && markerIndex < mapBoxMap?.markers?.size!!) {
                marker = markers[markerIndex] as Marker
            } else {
                // fall back to looking the marker up by its ticket id
                var index = 0
                for (em in markers) {
                    if (em.title == ticketId) {
                        marker = markers[index] as Marker
                        break
                    }
                    index++
                }
            }
        }
        if (marker != null) {
            mapBoxMap?.selectMarker(marker)
        }
        updateLocationButton()
    }

    /**
     * Adds one marker for a ticket with an icon chosen from its state and archived flag; unknown
     * states get the created icon. The title holds the document id, which selectTicket,
     * updateTicket, getTicketIds and getInfoWindow use to find the ticket again.
     */
    private fun addTicketMarker(ticket: TicketRef) {

        // The ImageView only carries the drawable id in its tag and is never shown.
        val ticketMarker = ImageView(activity)

        val status = ticket.state
        when (status) {
            "created" ->
                ticketMarker.setTag(if (ticket.isArchived()) R.drawable.map_ticket_archived_created else R.drawable.map_ticket_created)
            "started" ->
                ticketMarker.setTag(if (ticket.isArchived()) R.drawable.map_ticket_archived_started else R.drawable.map_ticket_started)
            "completed" ->
                ticketMarker.setTag(if (ticket.isArchived()) R.drawable.map_ticket_archived_completed else R.drawable.map_ticket_completed)
            else ->
                ticketMarker.setTag(R.drawable.map_ticket_created)
        }
        val iconFactory: IconFactory = IconFactory.getInstance(activity as Context)
        val icon: Icon = iconFactory.fromResource(ticketMarker.getTag() as Int)
        // If building the marker from latitude and longitude throws, the ticket's mapX and mapY
        // are tried as latitude and longitude; if that throws too, the ticket gets no marker and
        // only a log message.
        try {
            val latitude = ticket.latitude
            val longitude = ticket.longitude
            val geoMapPoints = LatLng(latitude, longitude)
            mapBoxMap?.addMarker(MarkerOptions()
                    .position(geoMapPoints)
                    .icon(icon)
                    .title(ticket.documentId + ""))
        } catch (exception: Exception) {
            DialogHelper.getInstance().logMessage("Exception for x and y out of range")
            try {
                val latitude = ticket.mapX
                val longitude = ticket.mapY
                val geoMapPoints = LatLng(latitude, longitude)
                mapBoxMap?.addMarker(MarkerOptions()
                        .position(geoMapPoints)
                        .icon(icon)
                        .title(ticket.documentId + ""))
            } catch (ex: Exception) {
                DialogHelper.getInstance().logMessage("Exception for latitude and longitude out of range")
            }

        }

    }

    /**
     * Applies fixed map settings and moves the camera to the first non-null of: the overlay camera
     * (documentId set) or the project location (otherwise), then the first marker, then the device
     * position. Returns true whenever documentId is set, even when no overlay camera could be
     * built, so callers still take the overlay path.
     */
    private fun setupMap(map: MapboxMap): Boolean {
        map.setMaxZoomPreference(defaultZoom)
        map.isMyLocationEnabled = true
        map.uiSettings.isRotateGesturesEnabled = false
        map.uiSettings.isLogoEnabled = false
        var update: CameraUpdate?
        val hasOverlay: Boolean
        if (documentId != null) {
            update = getGeoOverlayCamera()
            hasOverlay = true
        } else {
            update = getLocationCamera()
            hasOverlay = false
        }
        // On the first load the map has no markers yet, so this step only helps on later calls
        // such as resetMap or showMap.
        if (update == null) {
            update = buildMarkersCamera()
        }
        if (update == null) {
            // May show a permission snackbar or location dialog instead of yielding a camera.
            update = currentLocationCamera()
        }
        if (update != null) {
            map.animateCamera(update)
        }
        return hasOverlay
    }

    /**
     * Reruns only the settings and camera on a loaded map; tickets and overlay are not reloaded,
     * and nothing happens without a map.
     */
    fun resetMap() {
        if (mapBoxMap != null) {
            setupMap(mapBoxMap!!)
        }
    }

    /**
     * Wires map taps to onMapClicked, the popup builder to getInfoWindow, popup taps to
     * onMarkerClicked and scrolling to clearSelection, so scrolling closes any open popup.
     */
    private fun setMapListeners() {
        mapBoxMap?.setOnMapClickListener { mapClicked: LatLng ->
            onMapClicked(mapClicked)
        }

        mapBoxMap?.setInfoWindowAdapter { marker: Marker ->
            getInfoWindow(marker)
        }

        mapBoxMap?.setOnInfoWindowClickListener { marker: Marker ->
            onMarkerClicked(marker)
        }

        mapBoxMap?.setOnScrollListener { clearSelection() }
    }

    /**
     * Replaces any earlier overlay with the document's stored tiles, read from local files as
     * {z}/{x}/{y}.png under the tile store's user directory, then registers listeners and reloads
     * tickets. Without a tiles directory only the listeners and tickets are set up.
     */
    private fun loadRasterTiles() {
        // Drops a previous raster layer and the "raster-source" source first, so the fixed ids
        // used below can be added again.
        clearMarkers()
        val file = File(tileStore.getUserDirectory(documentId).absolutePath + "/" + "tiles")
        if (file.exists()) {
            val rasterSource = RasterSource("raster-source",
                    TileSet("tileset", "file://" + file.absolutePath + "/{z}/{x}/{y}.png"))
            mapBoxMap?.addSource(rasterSource)
            val rasterLayer: Layer = RasterLayer("raster-layer", "raster-source")
            // An opacity of 0.45 lets the base map show through the overlay.
            rasterLayer.setProperties(PropertyFactory.rasterOpacity(0.45f))
            // Placing the layer below the annotation layer keeps ticket markers drawn above the
            // overlay.
            mapBoxMap?.addLayerBelow(rasterLayer, "com.mapbox.annotations.points")
        }
        setMapListeners()
        loadTickets()
    }

    /**
     * Removes the first raster layer found and the "raster-source" source, leaving markers in
     * place; with no map it requests one instead.
     */
    fun clearMarkers() {
        if (mapBoxMap != null) {
            if (mapBoxMap!!.layers != null) {
                if (mapBoxMap!!.layers.isNotEmpty()) {
                    for (layer in mapBoxMap!!.layers) {
                        if (layer is RasterLayer) {
                            println("Layer is Rasterlayer ...")
                            mapBoxMap?.removeLayer(layer)
                            mapBoxMap?.removeSource("raster-source")
                            // Stops after the first raster layer, matching loadRasterTiles, which
                            // adds one.
                            break
                        }
                    }
                }
            }
        } else {
            requestMap()
        }
    }

    /**
     * Closes any popup, then, only when setRefreshRequired(true) was called, clears the flag and
     * refetches all markers. Unlike loadTickets it shows no progress, moves no camera and ignores
     * pendingTicketId; on error the map is left without markers.
     */
    fun reloadTickets() {
        clearSelection()
        if (reloadPending) {
            reloadPending = false
            val markers = mapBoxMap!!.markers

            for (em in markers) {
                mapBoxMap?.removeMarker(em)
            }

            fetchTickets { markerTickets, error ->
                if (error == null) {
                    for (ticket in markerTickets!!) {
                        addTicketMarker(ticket)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Mapbox.getInstance must run before a layout containing a MapView is inflated, which is
        // why it comes first here.
        Mapbox.getInstance(activity as Context, resources.getString(R.string.accessToken))
        val layout = inflater.inflate(R.layout.fragment_geomap, null)

        bindViews(layout)
        return layout
    }

    private fun bindViews(v: View) {
        // Only the two buttons are bound here; the MapView is looked up later in initMapView.
        locationButton = v.findViewById<View>(R.id.fragment_gepmap_currentLocation_FloatingActionButton) as FloatingActionButton
        switchButton = v.findViewById<View>(R.id.fragment_geomap_switchToTileMap_FloatingActionButton) as FloatingActionButton
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMapView(view, savedInstanceState)
    }

    /**
     * Wires the buttons, forwards the saved state to MapView.onCreate and then requests the map;
     * onCreate has to precede getMapAsync. auditMode is copied from the session here.
     */
    private fun initMapView(view: View, savedInstanceState: Bundle?) {
        mapView = view.findViewById<View>(R.id.fragment_geomap_mapview) as MapView

        locationButton?.setOnClickListener {
            // The camera moves only when a map is held and a device-position camera can be built.
            if (mapBoxMap != null && currentLocationCamera() != null) {
                mapBoxMap!!.animateCamera(currentLocationCamera())
            }
        }
        updateLocationButton()
        switchButton?.setOnClickListener {
            // Does nothing while no map document is set.
            if (documentId != null) {
                listener?.onTileMapOpened(documentId!!)
            }
        }
        mapView?.onCreate(savedInstanceState)
        requestMap()
        auditMode = SessionManager.getInstance().isAutoSyncEnabled
    }

    /**
     * Shows the tile-map switch button when documentId is set and hides it otherwise; exceptions,
     * such as switchButton still being null, are swallowed.
     */
    fun updateLocationButton() {
        try {
            if (documentId != null) {
                switchButton!!.show()
            } else {
                switchButton!!.hide()
            }
        } catch (ignored: Exception) {
        }
    }

    fun onMarkerClicked(marker: Marker): Boolean {
        // Marks the popup tour ended, then forwards the marker's title, which holds the ticket's
        // document id.
        AppHelper.getInstanceLazy().markTourEnded(activity as Context, TourType.MAP_TICKET_DETAIL_POPUP_TOUR.name)

        val ticketId = marker.title
        onMarkerSelected(ticketId)
        return false
    }


    /**
     * Leaves overlay mode, then decides what the listener shows. In audit mode it gets every
     * marker id. For area type "area" it gets the selected tickets when the selected map id
     * contains the ticket id, or else every marker id, and the current map id is then cleared. Any
     * other area type only reports the tapped ticket id.
     */
    fun onMarkerSelected(ticketId: String) {
        // With documentId null, later setupMap, loadTickets and updateLocationButton treat the map
        // as having no overlay.
        documentId = null
        if (auditMode) {
            val markers: List<String> = getTicketIds()
            listener?.onTicketListUpdated(markers, markers.indexOf(ticketId))
        } else {
            val userAreaType = SessionManager.getInstance().getArea()
            if (userAreaType == "area") {
                val matchedTicketsArea: MutableList<String> = ArrayList()

                if (listener!!.getSelectedMapIdOrNull() != null && listener!!.getSelectedMapIdOrNull()!!.contains(ticketId)) {
                    val selectedTicketsIdentifiers: List<String> = listener!!.getSelectedTickets()
                    for (matchingTicketId in selectedTicketsIdentifiers) {
                        // for restricted users, a ticket is only listed when the current user takes part in it
                        var isResponsible = false
                        // Without the restriction every selected ticket is listed; with it, only
                        // those where the user's email matches, ignoring case, the responsible or
                        // reporter entry or any consulted or informed entry, e.g. "USER@host"
                        // matches "user@host".
                        if (TicketRepository.getInstance().isRciRestricted()) {
                            val participantsProperty = if (AppConfig.getProjectHolder().getProject() != null
                                    && AppConfig.getProjectHolder().getProject().getDatabase() != null) {
                                AppConfig.getProjectHolder().getProject().getDatabase()
                                        .getDocument(matchingTicketId).getProperty("participants")
                            } else {
                                null
                            }
                            if (participantsProperty != null) {
                                val participants = participantsProperty as HashMap<String, Any>
                                if (participants.containsKey("responsible")) {
                                    val responsibleArr = participants["responsible"] as HashMap<String, String>
                                    if (responsibleArr.containsKey("email")) {
                                        if (responsibleArr["email"]!!.equals(AttachmentStore.getUserEmail(), ignoreCase = true)) {
                                            isResponsible = true
                                        }
                                    }
                                }
                                if (participants.containsKey("consulted")) {
                                    val consultedArr = participants["consulted"] as ArrayList<HashMap<String, Any>>
                                    for (consultedMap in consultedArr) {
                                        if (consultedMap.containsKey("email")) {
                                            val consultedEmail = consultedMap["email"] as String
                                            if (consultedEmail.equals(AttachmentStore.getUserEmail(), ignoreCase = true)) {
                                                isResponsible = true
                                            }
                                        }
                                    }
                                }
                                if (participants.containsKey("informed")) {
                                    val informedArr = participants["informed"] as ArrayList<HashMap<String, Any>>
                                    for (informedMap in informedArr) {
                                        if (informedMap.containsKey("email")) {
                                            val informedEmail = informedMap["email"] as String
                                            if (informedEmail.equals(AttachmentStore.getUserEmail(), ignoreCase = true)) {
                                                isResponsible = true
                                            }
                                        }
                                    }
                                }
                                if (participants.containsKey("reporter")) {
                                    val reporterArr = participants["reporter"] as HashMap<String, String>
                                    if (reporterArr.containsKey("email")) {
                                        if (reporterArr["email"]!!.equals(AttachmentStore.getUserEmail(), ignoreCase = true)) {
                                            isResponsible = true
                                        }
                                    }
                                }
                            }
                            if (isResponsible) {
                                matchedTicketsArea.add(matchingTicketId)
                            }
                        } else {
                            matchedTicketsArea.add(matchingTicketId)
                        }
                    }
                    // indexOf gives -1 when the tapped ticket is not among the listed selected
                    // tickets.
                    listener?.onTicketListShown(matchedTicketsArea, matchedTicketsArea.indexOf(ticketId), true)
                    listener!!.setCurrentMapId(null)
                } else {
                    val markers: List<String> = getTicketIds()
                    listener?.onTicketListShown(markers, markers.indexOf(ticketId), false)
                    listener!!.setCurrentMapId(null)
                }
            } else {
                listener?.onMarkerTapped(ticketId)
            }
        }
    }

    /**
     * Ends the creation tour; a tap then either closes an open popup or, with none open, tries to
     * start a ticket at the tapped point. checkAccess returning true stops here; otherwise
     * creation needs a sync-ready session and the listener's permission, each failure showing its
     * own snackbar.
     */
    fun onMapClicked(geoMapPoints: LatLng) {

        AppHelper.getInstanceLazy().markTourEnded(activity as Context, TourType.MAP_TICKET_CREATION_TOUR.name)
        listener!!.dismissTour()
        if (selectedMarker != null) {
            clearSelection()
        } else {
            if (AppUtils.getInstance().checkAccess(view?.findViewById(R.id.fragment_geomap_mapview), "EDGeomapMapID")) return
            if (SessionManager.getInstance().isSyncReady) {

                if (listener!!.canSelectTickets()) {
                    // The map view's own x and y offsets in its parent are passed, not the tap
                    // position; createTicket works from geoMapPoints.
                    val scrnx = mapView!!.x.toInt()
                    val scrny = mapView!!.y.toInt()
                    createTicket(scrnx, scrny, geoMapPoints)
                } else {
                    AppUtils.getInstance().showSnackbar(mapView, activity!!.resources.getString(R.string.m_inf_no_permission))
                }
            } else {
                AppUtils.getInstance().showSnackbar(view?.findViewById(R.id.geomap_framelayout),
                        activity!!.resources.getString(R.string.m_wrn_ticket_creation_geomap))
            }
        }
    }


    /**
     * Acts as the info window adapter: recenters the camera on the marker at the current zoom,
     * remembers it as selectedMarker, loads the ticket named by its title and returns its popup
     * view. The when has only an else branch, so the recentering always happens.
     */
    fun getInfoWindow(marker: Marker): View {
        val lowerLeftLatLng = marker.position
        val mapCamera = mapBoxMap!!.cameraPosition
        when (val currentZoomLevel = mapCamera!!.zoom) {
            else -> {
                val cameraPosition = CameraUpdateFactory.newLatLngZoom(lowerLeftLatLng, currentZoomLevel)
                mapBoxMap?.animateCamera(cameraPosition)
            }
        }
        selectedMarker = marker
        val markerIdentifierTitle = marker.title
        val focalMarkerRecord = TicketRecord(markerIdentifierTitle)
        focalMarkerRecord.loadDetails()

        AppHelper.getInstanceLazy().markTourEnded(activity as Context, TourType.MAP_MARKER_SELECTION_TOUR.name)

        return createPopupView(focalMarkerRecord)
    }

    /**
     * Marker titles in the map's marker order; onMarkerSelected uses this order for the list and
     * for the tapped ticket's index.
     */
    fun getTicketIds(): List<String> {
        val markerTitles: MutableList<String> = ArrayList()
        for (markerInstance in (mapBoxMap!!.markers)) {
            markerTitles.add(markerInstance.title as String)
        }
        return markerTitles
    }

    /**
     * -1 in audit mode or for area type "object", otherwise 1 while the listener is in selection
     * mode and 3 when it is not.
     */
    fun getAuditStatus(): Int {
        return if (auditMode || SessionManager.getInstance().getArea() == "object") {
            -1
        } else {
            if (listener!!.isSelectionMode()) 1 else 3
        }
    }

    /**
     * Queries tickets for the fixed map and group ids with the listener's filter; the filter's
     * archived flag also sets group filtering. Through TicketsCallback the lambda gets either a
     * ticket list or an error message, with the other argument null.
     */
    fun fetchTickets(onCompletion: (tickets: ArrayList<TicketRef>?, error: String?) -> Unit) {
        val filter = listener!!.getFilter()
        val isGroupFiltered = filter.isArchived

        DocumentRepository.getInstance().fetchTicketsOnMap(filter,
                "EDGeomapMapID", "EDGeomapGroupID",
                isGroupFiltered, TicketsCallback(onCompletion))
    }

    /**
     * Adds a marker only when the ticket's archived flag equals the filter's. Traced: filter false
     * with ticket false is added; false with true returns at the inner check; true with false also
     * returns; true with true skips the outer block and is added.
     */
    fun addTicket(ticketMarker: TicketRef) {
        val filterGroup: Boolean = listener!!.getFilter().isArchived
        if (!filterGroup || !ticketMarker.isArchived()) {
            val filterGroup2: Boolean = listener!!.getFilter().isArchived
            if (filterGroup2 || ticketMarker.isArchived()) {
                return
            }
        }
        addTicketMarker(ticketMarker)
    }


    /**
     * Removes the first marker whose title equals the ticket's document id, then adds a fresh
     * marker for the ticket only when isRemove is true.
     */
    fun updateTicket(ticket: TicketRef, isRemove: Boolean) {
        val markers = mapBoxMap!!.markers
        for (em in markers) {
            if ((em.title == ticket.documentId)) {
                mapBoxMap?.removeMarker(em)
                break
            }
        }

        if (isRemove)
            addTicketMarker(ticket)
    }

    /**
     * Takes effect on the next setupMap, showMap, loadTickets or updateLocationButton;
     * onMarkerSelected clears it again.
     */
    fun setMapId(documentId: String?) {
        this.documentId = documentId
    }

    /**
     * Applied once by the next successful loadTickets that returns markers.
     */
    fun setSelectedTicketId(ticketId: String?) {
        this.pendingTicketId = ticketId
    }

    fun setRefreshRequired(reloadPending: Boolean) {
        this.reloadPending = reloadPending
    }

    /**
     * Stays true until the async map callback in requestMap has run.
     */
    fun isMapUninitialized(): Boolean {
        return mapBoxMap == null
    }

    /**
     * Adapts the repository's QueryCallback to a lambda: success casts the result to a ticket
     * list, and an error passes a null list with the message.
     */
    private class TicketsCallback internal constructor(private val onCompletion: (ArrayList<TicketRef>?, String?) -> Unit) : DocumentRepository.QueryCallback {

        override fun onError(errorMessage: String) {
            onCompletion(null, errorMessage)
        }

        override fun onSuccess(obj: Any) {
            val tickets = obj as ArrayList<TicketRef>
            onCompletion(tickets, null)
        }

    }

    /**
     * Returns null when no listener is set.
     */
    fun onTicketSelected(ticketId: String): Unit? {
        return listener?.toggleTicketSelection(ticketId)
    }

    fun getTileStore(): WebAssetManager {
        return tileStore
    }

    fun getListener(): TicketListener? {
        return listener
    }

    fun setListener(listener: TicketListener?) {
        this.listener = listener
    }

    /**
     * Returns the pending id until loadTickets consumes it.
     */
    fun getSelectedTicketId(): String? {
        return pendingTicketId
    }

    fun getMap(): MapboxMap? = mapBoxMap

    fun getDocumentId(): String? {
        return documentId
    }

}
