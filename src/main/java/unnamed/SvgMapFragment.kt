/*
 * Shows a floor map as a local HTML/SVG page inside a zoomable web view, draws ticket markers on
 * it through JavaScript calls, and turns taps on the page into ticket creation or a ticket
 * popover. The flow is: onCreateView binds the buttons and calls loadMap, whose background task
 * copies the map's SVG attachment and page assets to files. After that, loadTickets fetches the
 * map's tickets, setMarkers turns them into JSON markers, the page is loaded, and onPageFinished
 * pushes the markers with refreshMarkers. The page calls back through JsBridge, either to snapshot
 * the map and hand a new-ticket position to the listener via AttachmentStore, or to open a popover
 * for an existing marker. setMapId and setListener are expected before the view is created, since
 * the background load reads mapDocId and the ticket load casts the listener's filter flag.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.couchbase.lite.Attachment
import com.dradenia.customviews.svg.SvgPopoverView
import com.dradenia.customviews.svg.WebviewTouchZoomEvents
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.container.EDProjectDetailActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONObject
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * Hosts the map web view and acts as its click, touch-zoom and scroll handler; markers,
 * markerScale, mapDocId and listener are the state shared by the loading, drawing and popover
 * paths.
 */
class SvgMapFragment : Fragment(), View.OnClickListener, WebviewTouchZoomEvents.OnEventListener {
    private var jsBridge: JsBridge? = null //  Java to JS communication bridge
    private var webView: WebviewTouchZoomEvents? = null
    private var rootView: View? = null
    /**
     * Copy of the web view's drawing cache taken at ticket creation; it stays alive until onResume
     * recycles it.
     */
    private var snapshot: Bitmap? = null
    /**
     * Last touch position in view pixels, written by recordTouch and used as the centre of the
     * pointer drawn onto the snapshot.
     */
    private var touchX = 0.0f
    private var touchY = 0.0f
    private var progressDialog: ProgressDialog? = null
    private var nextMapButton: FloatingActionButton? = null
    private var previousMapButton // Previous Button in FAB
            : FloatingActionButton? = null
    private var markerScale = 0f // Scale of the Marker
    private var ticketCreationInProgress // To track if a ticket is being created
            = false
    private var cursorView: ImageView? = null
    private var rootLayout // Main Layout Container
            : CoordinatorLayout? = null
    /**
     * Set through setRefreshRequired; reloadTickets refetches only while this is true.
     */
    private var markersPending = false
    private var popover: SvgPopoverView? = null
    private var isTablet = false // Platform Type: mobile/tablet
    private var listener: MapListener? = null
    private var mapDocId // Map Id
            : String? = null
    private var pendingTicketId // Ticket whose popup is shown once the page has loaded
            : String? = null
    private var isAuditMode: Boolean = false



    /**
     * Registered on the page as "JSInterface"; its annotated methods are called from page
     * JavaScript on a WebView thread, so each one posts its work to the web view's UI thread
     * before touching views.
     */
    internal inner class JsBridge(mContext: Context) {
        @JavascriptInterface
        fun createNewTicket(mapX: String, mapY: String) {
            // Runs on the UI thread via post, because views and fragment state must not be touched
            // from the JavaScript thread.
            webView!!.post(Runnable { captureAndCreate(mapX, mapY) })
        }

        private fun captureAndCreate(mapX: String, mapY: String) {
            // A second tap while one creation is under way is ignored; the flag is cleared only in
            // onResume, so it also stays set when access or permission stops the creation below.
            if (ticketCreationInProgress) return
            ticketCreationInProgress = true
            AppHelper.getInstanceLazy().markTourEnded(activity as Context,
                    OnboardingHelper.TourType.MAP_TICKET_CREATION_TOUR.name)
            listener!!.dismissTour()
            // When checkAccess returns true the creation stops here without showing anything
            // further from this method.
            if (AppUtils.getInstance().checkAccess(webView, mapDocId)) return
            val hasEditAccess =
                    listener?.canSelectTickets() as Boolean
            if (hasEditAccess) {
                // The capture runs 300 ms later through a Handler on the current (main) looper,
                // instead of immediately within this posted runnable.
                Handler().postDelayed({ captureBitmapAndShow(mapX, mapY) }, 300)
            } else {
                AppUtils.getInstance().showSnackbar(
                        rootView,
                        activity!!.resources
                                .getString(R.string.m_inf_no_permission)
                )
            }
        }

        // Main Function to Create New Ticket
        private fun captureBitmapAndShow(mapX: String, mapY: String) {
            // Builds the cache that the copy below reads; onResume destroys it again so the next
            // capture redraws the current view.
            webView!!.buildDrawingCache()
            // A web view that draws nothing (as on a JVM host) has no drawing cache: a blank bitmap of the map's size stands in
            snapshot = Bitmap.createBitmap(webView!!.drawingCache ?: Bitmap.createBitmap(rootView!!.width, rootView!!.height, Bitmap.Config.ARGB_8888))
            // The pointer goes at the last touch in view pixels, while mapX/mapY are the page's
            // map coordinates; Integer.parseInt throws NumberFormatException for a value such as
            // "12.5".
            drawMarkerOnSnapshot(snapshot, touchX, touchY)
            onNewTicketRequested(Integer.parseInt(mapX), Integer.parseInt(mapY))
        }

        //For Selecting an Existing Ticket Marker
        @JavascriptInterface
        fun onMarkerClick(ticketDocId: String) {
            webView!!.post(Runnable {
                val markerSelectionTour = AppHelper.getInstanceLazy()
                markerSelectionTour.markTourEnded(activity as Context,
                        OnboardingHelper.TourType.MAP_MARKER_SELECTION_TOUR.name)
                showTicketPopup(ticketDocId)
            })
        }
    }

    //Listener for Map Events between Fragment & Activity; the container implements these under the
    // names it shares with the tile and geo map listeners.
    interface MapListener {
        /**
         * Called for marker taps outside audit mode and outside the "area" session area.
         */
        fun onMarkerTapped(ticketId: String?)
        fun onNewTicketRequested(mapId: String)
        fun getSelectedTickets(): List<String>
        fun getFilter(): TicketFilter
        /**
         * Its result drives updateNavigationButtons: -1 to 1 hides both buttons, 2 shows next, 3
         * shows previous, 4 shows both.
         */
        fun getMapIndex(mapId: String): Int?
        fun onMapRequested(mapId: String)
        fun onMapChanged(mapId: String)
        fun isSelectionMode(): Boolean
        fun canSelectTickets(): Boolean
        fun getSelectedMapId(): String
        fun getSelectedMapIdOrNull(): String?
        fun getSelectedMapGroupId(): String?
        fun setCurrentMapId(ticketId: String?)
        fun dismissTour()
        fun onTicketListUpdated(tickets: Any, position: Int)
        fun onTicketListShown(tickets: Any, position: Int, isFiltered: Boolean)
        fun toggleTicketSelection(ticketId: String)
        fun onTourStep(tour: OnboardingHelper.TourType)
    }

    /**
     * The next button asks the listener for another map and the previous button reports a map
     * change; both pass mapDocId, which throws through !! if setMapId was never called.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_svgView_nextMap_floatingActionButton -> {
                if (listener == null) return
                listener!!.onMapRequested(mapDocId!!)
            }
            R.id.fragment_svgView_previousMap_floatingActiionButton -> {
                if (listener == null) return
                listener!!.onMapChanged(mapDocId!!)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the layout is attached by the fragment machinery from the
        // returned view.
        rootView = inflater.inflate(R.layout.svg_map_layout, null)

        webView = rootView!!.findViewById<View>(R.id.fragment_svgMap_layout_webView) as WebviewTouchZoomEvents
        webView!!.setOnEventListener(this)
        // Any scroll hides the cursor anchor and dismisses an open popover, because both are
        // placed in screen coordinates that no longer match the map once it moves.
        webView!!.setOnScrollChangeListener(
                View.OnScrollChangeListener { view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                    setDefaultScrollState(
                            view,
                            scrollX,
                            scrollY,
                            oldScrollX,
                            oldScrollY
                    )
                })

        rootLayout = rootView!!.findViewById<View>(R.id.svg_map_root_layout) as CoordinatorLayout
        // Read before any scale change, since computeMarkerScale picks larger marker sizes for
        // tablets.
        isTablet = AppUtils.getInstance().isTablet(activity)

        // bindFabs reads isAuditMode, which loadTickets needs once the background load started by
        // loadMap finishes.
        bindFabs(rootView!!)
        loadMap()
        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Coming back (for example from the ticket screen) frees the last snapshot and the web
        // view's drawing cache; the bitmap handed to AttachmentStore is a separate bitmap drawn
        // from a copy, so recycling here leaves it intact.
        if (snapshot != null) if (!snapshot!!.isRecycled) {
            snapshot!!.recycle()
            snapshot = null
            webView!!.destroyDrawingCache()
        }
        // Re-enables ticket creation from the page after returning.
        ticketCreationInProgress = false
    }

    /**
     * Prepares the files the page needs off the UI thread, then loads tickets and the page on the
     * UI thread; the progress dialog from onPreExecute stays up until the ticket callback
     * dismisses it.
     */
    internal inner class LoadAttachmentsTask : AsyncTask<Void?, Void?, Void?>() {

        override fun doInBackground(vararg params: Void?): Void? {
            val database = AppConfig.getInstance().databaseManager.database
            val mapDoc = database.getDocument(mapDocId)
            try {
                val properties = mapDoc.currentRevision.properties

                // Two document shapes are handled: a database "_attachments" map, where the .svg
                // attachment is saved to file first, or a plain "attachments" list of maps
                // carrying a "name".
                if (properties.containsKey("_attachments")) {
                    val svgAttachment = findSvgAttachment(mapDocId)

                    fileHelper.saveAttachment(svgAttachment, mapDocId)
                    // If findSvgAttachment returned null, the !! throws here after saveAttachment
                    // has run; the catch below prints it and onPostExecute still runs.
                    fileHelper.copySampleSvg(context, svgAttachment!!.name, mapDocId)
                    fileHelper.copyBootstrapAssets(activity)
                    fileHelper.copyStatusImages(activity)
                } else {
                    // Use the last attachment whose name does not contain "tiles"
                    val attachments = properties["attachments"] as ArrayList<HashMap<Any, Any>>
                    var svgFileName = ""
                    for (attachment in attachments) {
                        val attachmentName = attachment["name"].toString()
                        // Later matches overwrite earlier ones: for names "plan.svg",
                        // "plan_tiles.zip", "floor.svg" the result is "floor.svg".
                        if (!attachmentName.contains("tiles")) {
                            svgFileName = attachmentName

                        }
                    }
                    fileHelper.copySampleSvg(context, svgFileName, mapDocId)
                    fileHelper.copyBootstrapAssets(activity)
                    fileHelper.copyStatusImages(activity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                println("Exception = $e")
            }
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            AlertDialogHelper.get()
                    .showProgress(activity as Context, activity!!.resources.getString(R.string.m_ldng_lding))
        }

        /**
         * Markers are built before the page is loaded, so onPageFinished can push them right away;
         * the tour step is requested at once, without waiting for the tickets.
         */
        override fun onPostExecute(aVoid: Void?) {
            loadTickets { tickets: ArrayList<TicketRef>?, msg: String? ->
                setMarkers(tickets)
                fileHelper.copyHtmlAsset(activity)
                if (fileHelper.htmlFile != null) {
                    initWebView(fileHelper.htmlFile)
                }
                AlertDialogHelper.get().dismissProgress()
            }
            listener?.onTourStep(OnboardingHelper.TourType.MAP_TICKET_CREATION_TOUR)
        }
    }

    // Get List of Tickets Associated with Map
    fun loadTickets(onCompletion: (ArrayList<TicketRef>?, String?) -> Unit) {
        var areaId: String? = ""
        var groupId: String? = ""
        // Audit mode or any session area other than "area" takes the ids from the filter and this
        // fragment's map; the "area" area takes them from the listener's current selection.
        if (isAuditMode || SessionManager.getInstance().getArea() != "area") {
            // With neither a group id nor a map id in the filter there is nothing to query, so the
            // callback gets (null, null) and setMarkers then empties the marker list.
            if (this.listener?.getFilter()?.groupId == null) {
                if (this.listener?.getFilter()?.mapId == null) {
                    onCompletion(null, null)
                    return
                }
            }
            areaId = this.listener?.getFilter()?.groupId ?: ""
            // the map this fragment shows: a load that ends after the filter moved on keeps its map
            groupId = mapDocId
        } else {
            areaId = this.listener?.getSelectedMapGroupId()
            // In this branch both ids come from the listener and must be non-null for the !! in
            // the fetch call below.
            groupId = this.listener?.getSelectedMapId()
        }

        // Archived tickets are fetched only when the filter asks for them; the cast needs a
        // non-null listener and filter.
        val showArchived = this.listener?.getFilter()?.isArchived as Boolean
        DocumentRepository.getInstance().fetchTicketsOnMap(
                this.listener?.getFilter() as TicketFilter,
                groupId!!, areaId!!,
                showArchived,
                TicketListCallback(onCompletion),
        )
    }

    // Returns the Selected Ticket when tapped
    fun selectMarkerTicket(selectedTicketId: String) {
        if (isAuditMode) {
            // Audit mode lists every marker on this map in marker order.
            val ticketIds = getTicketIds()
            listener?.onTicketListUpdated(ticketIds, ticketIds.indexOf(selectedTicketId))
        } else {
            when (SessionManager.getInstance().getArea()) {
                "area" -> {
                    val ticketIdList: MutableList<String?> = ArrayList()
                    val editArea = listener!!
                    // When the selected map id starts with the tapped id, the listener's own
                    // selection is shown instead of this map's markers, filtered by participation
                    // below.
                    if (editArea.getSelectedMapIdOrNull() != null && editArea.getSelectedMapIdOrNull()!!
                                    .startsWith(selectedTicketId)
                    ) {
                        for (ticketId in editArea.getSelectedTickets()) {
                            var isOwnerPopover = false
                            // When restricted, a selected ticket is kept only if the current
                            // user's email matches, ignoring case, the responsible person, any
                            // consulted or informed entry, or the reporter; otherwise every
                            // selected ticket is kept.
                            if (TicketRepository.getInstance().isRciRestricted()) {
                                var participants: HashMap<Any, Any?>? = null
                                // Without a database the participants stay null and the ticket is
                                // left out of the list.
                                if (AppConfig.getInstance().databaseManager != null
                                        && AppConfig.getInstance().databaseManager.database != null) {
                                    val ticketDoc = AppConfig.getInstance()
                                            .databaseManager.database
                                            .getDocument(ticketId)
                                    participants =
                                            ticketDoc.getProperty("participants") as HashMap<Any, Any?>?
                                }
                                if (participants != null) {
                                    if (participants.containsKey("responsible")) {
                                        val responsible =
                                                participants["responsible"] as HashMap<*, *>?
                                        if (responsible!!.containsKey("email")) {
                                            val email = responsible["email"] as String
                                            if (email.equals(AttachmentStore.currentUserEmail(),
                                                            ignoreCase = true)
                                            ) {
                                                isOwnerPopover = true
                                            }
                                        }
                                    }
                                    if (participants.containsKey("consulted")) {
                                        val consultArry =
                                                participants["consulted"] as ArrayList<HashMap<Any, Any?>>?
                                        for (conlist in consultArry!!) {
                                            if (conlist.containsKey("email")) {
                                                val email = conlist["email"] as String
                                                if (email.equals(AttachmentStore.currentUserEmail(),
                                                                ignoreCase = true)
                                                ) {
                                                    isOwnerPopover = true
                                                }
                                            }
                                        }
                                    }
                                    if (participants.containsKey("informed")) {
                                        val informedArry =
                                                participants["informed"] as ArrayList<HashMap<Any, Any?>>?
                                        for (infoList in informedArry!!) {
                                            if (infoList.containsKey("email")) {
                                                val email = infoList["email"] as String
                                                if (email.equals(AttachmentStore.currentUserEmail(),
                                                                ignoreCase = true)
                                                ) {
                                                    isOwnerPopover = true
                                                }
                                            }
                                        }
                                    }
                                    if (participants.containsKey("reporter")) {
                                        val reporter = participants["reporter"] as HashMap<*, *>?
                                        if (reporter!!.containsKey("email")) {
                                            val email = reporter["email"] as String
                                            if (email.equals(AttachmentStore.currentUserEmail(),
                                                            ignoreCase = true)
                                            ) {
                                                isOwnerPopover = true
                                            }
                                        }
                                    }
                                }
                            } else {
                                isOwnerPopover = true
                            }
                            if (isOwnerPopover) ticketIdList.add(ticketId)
                        }
                        // The true flag marks this list as filtered by the participant check.
                        listener?.onTicketListShown(ticketIdList,
                                ticketIdList.indexOf(selectedTicketId), true)
                        // The current map id is cleared after each list is shown, in both "area"
                        // paths.
                        listener!!.setCurrentMapId(null)
                        return
                    }
                    val ids = getTicketIds()
                    listener?.onTicketListShown(ids, ids.indexOf(selectedTicketId), false)
                    listener!!.setCurrentMapId(null)
                }
                else -> listener?.onMarkerTapped(selectedTicketId)
            }
        }
    }

    //Return Ticket Ids of Tickets Associated with Markers
    fun getTicketIds(): MutableList<String> {
            val ids: MutableList<String> = ArrayList()
            for (m in markers) {
                if (m["TicketDocId"] != null) ids.add(m["TicketDocId"] as String)
            }
            return ids
        }

    fun getMapId(): String? = mapDocId

    fun getListener(): MapListener? = listener

    fun getPendingTicketId(): String? = pendingTicketId

    /**
     * Places an invisible image view as the anchor the popover points at; any earlier anchor is
     * removed first so only one is in the layout.
     */
    fun showCursor() {
        if (cursorView != null) rootLayout!!.removeView(cursorView)
        cursorView = ImageView(activity)
        cursorView!!.setImageDrawable(resources.getDrawable(R.drawable.ic_launcher))
        cursorView!!.visibility = View.INVISIBLE
        // Half the layout's measured size, i.e. its centre; for a 1080-pixel-wide layout this is
        // 540.
        val mapWidth = (rootLayout!!.measuredWidth / 2).toFloat()
        val mapHeight = (rootLayout!!.measuredHeight / 2).toFloat()
        if (webView!!.lastTouchPoint == null) {
            // With no touch recorded the marker scale is recomputed and markers re-pushed; this
            // also sets the new anchor to GONE before it is centred.
            onScaleChanged(webView!!.scale)
            cursorView!!.x = mapWidth
            cursorView!!.y = mapHeight
        } else {
            var mx = webView!!.lastTouchPoint.x
            var my = webView!!.lastTouchPoint.y
            // The anchor is moved 50 pixels from the touch so the popover does not sit under the
            // finger: at centre 540 a touch at x 520 moves down to y+50, a touch at x 300 moves
            // right to 350, and one at x 800 moves left to 750.
            if (Math.abs(mx - mapWidth) < 50.0f) {
                my += 50
            } else {
                if (webView!!.lastTouchPoint.x < mapWidth) mx += 50 else mx -= 50
            }
            cursorView!!.x = mx.toFloat()
            cursorView!!.y = my.toFloat()
        }
        rootLayout!!.addView(cursorView)
    }

    /**
     * Used before marker reloads and updates so that no popover stays pointing at a marker that
     * may change.
     */
    fun hideCursor() {
        if (cursorView != null) cursorView!!.visibility = View.GONE
        if (popover != null) {
            if (popover!!.isShown()) popover!!.dismiss(true)
        }
    }

    // Hide the cursor and the popover when the map scrolls
    private fun setDefaultScrollState(view: View?, scrollX: Int, scrollY: Int, oldScrollX: Int,
                                      oldScrollY: Int) {
        if (cursorView != null) cursorView!!.visibility = View.GONE
        if (popover != null) {
            if (popover!!.isShown()) popover!!.dismiss(true)
        }
    }

    /**
     * Mode passed to bindAuditSelection: -1 in audit mode or the "object" area, 1 in selection
     * mode, otherwise 3, and 3 also hides the select button there; the !! needs a listener.
     */
    private val ticketButtonMode // Determines whether the button should be shown at all
            : Int
        private get() = if (isAuditMode || SessionManager.getInstance().getArea()
                        .equals("object")
        ) -1 else if (listener?.isSelectionMode()!!) 1 else 3

    /**
     * Refetches only after setRefreshRequired(true), and clears the flag before the async fetch,
     * so a second call while the fetch runs does not start another.
     */
    fun reloadTickets() {
        hideCursor()
        if (markersPending) {
            markersPending = false
            loadTickets { tickets: ArrayList<TicketRef>?, msg: String? ->
                setMarkers(tickets)

                refreshMarkers()
            }
        }
    }

    /**
     * Returns false so the touch is not consumed and the web view still scrolls, zooms and
     * delivers clicks to the page.
     */
    private fun recordTouch(v: View, event: MotionEvent): Boolean {
        touchX = event.x
        touchY = event.y
        return false
    }

    // Draw Selection Marker on Top of Selected Area
    private fun drawMarkerOnSnapshot(snapshot: Bitmap?, touchX: Float, touchY: Float) {
        val icon = BitmapFactory
                .decodeResource(this.resources, R.drawable.image_maplocation_pointer)
        // DENSITY_NONE on both bitmaps keeps the canvas from rescaling the icon by screen density,
        // so it is drawn at its pixel size.
        icon.density = Bitmap.DENSITY_NONE
        val mutableSnapshot = snapshot!!.copy(Bitmap.Config.ARGB_8888, true)
        mutableSnapshot!!.density = Bitmap.DENSITY_NONE
        val canvas = Canvas(mutableSnapshot)
        // Centred on the touch: a 48x64 icon at touch (200, 300) is drawn with its top-left at
        // (176, 268).
        canvas.drawBitmap(icon, touchX - icon.width / 2, touchY - icon.height / 2, null)
        AttachmentStore.markedMapBitmap = Bitmap.createBitmap(
                mutableSnapshot.width, mutableSnapshot.height, Bitmap.Config.ARGB_8888)

        val whitePaint = Paint()
        whitePaint.color = Color.WHITE
        val finalCanvas = Canvas(AttachmentStore.markedMapBitmap)
        // The white fill shows through any transparent pixels of the snapshot drawn on top.
        finalCanvas.drawPaint(whitePaint)
        // Both bitmaps have the same size, so left and top work out to 0 and the snapshot covers
        // the whole result.
        val left = (finalCanvas.width - mutableSnapshot.width) / 2
        val top = (finalCanvas.height - mutableSnapshot.height) / 2
        finalCanvas.drawBitmap(mutableSnapshot, left.toFloat(), top.toFloat(), null)
    }

    // Stores the tapped map position and asks the listener to create a ticket
    private fun onNewTicketRequested(mapX: Int, mapY: Int) {
        AttachmentStore.offsetY = 0.0
        AttachmentStore.offsetX = 0.0
        AttachmentStore.mapX = mapX.toDouble()
        AttachmentStore.mapY = mapY.toDouble()
        AttachmentStore.pointRef = "0"
        listener?.onNewTicketRequested(mapDocId!!)
    }

    // Go to the detail view of the selected Ticket
    fun openTicketDetail(docId: String) {
        listener?.toggleTicketSelection(docId)
    }
    /**
     * One JSON object per ticket with x, y, Status, Archive and TicketDocId; refreshMarkers sends
     * the whole list's string form, a JSON array, to the page.
     */
    private val markers = ArrayList<JSONObject>()
    /**
     * Adds the marker only when its archive state matches the filter: with the filter on archived
     * only archived tickets appear, with it off only unarchived ones.
     */
    fun addTicket(ticket: TicketRef) {
        if (!listener!!.getFilter().isArchived && !ticket.isArchived ||
                listener!!.getFilter().isArchived && ticket.isArchived
        ) {
            markers.add(toMarkerJson(ticket))
            refreshMarkers()
        }
    }

    fun toMarkerJson(ticket: TicketRef): JSONObject {
        val obj = JSONObject()
        obj.put("x", ticket.mapX)
        obj.put("y", ticket.mapY)
        obj.put("Status", ticket.state)
        // The page receives "archived" for archived tickets and an empty value otherwise.
        obj.put("Archive", if (ticket.isArchived) "archived" else "")
        obj.put("TicketDocId", ticket.documentId)
        return obj
    }

    /**
     * Updates or removes the first marker with the ticket's id; a ticket not yet on the map is
     * ignored here and has to go through addTicket.
     */
    fun updateTicket(ticket: TicketRef, onMap: Boolean) {
        hideCursor()
        var marker: JSONObject? = null
        for (mark in markers) {
            if (mark["TicketDocId"] == ticket.documentId) {
                marker = mark
                break
            }
        }
        if (marker != null) {
            if (onMap) {
                marker.put("Status", ticket.state)
                refreshMarkers()
            } else {
                markers.remove(marker)
                refreshMarkers()
            }
        }
    }

    /**
     * Derives the marker size sent to the page from the web view zoom: a zero scale counts as 0.8,
     * a phone at 0.8 gives 30*2/0.8 = 75, a phone at 2.0 gives 34*2/2 = 34, a tablet at 1.0 gives
     * 36*2/1 = 72.
     */
    private fun computeMarkerScale(scale: Float) {
        val standard: Float
        standard = if (scale == 0f) 0.8f else scale
        var size = if (standard < 1.5f) 30f else 34f
        if (isTablet) size = if (standard < 1.5f) 36f else 40f
        // Only a zoom above the base size (30 to 40) reaches this branch, and it pins the value at
        // 2.
        markerScale = if (standard > size) {
            2f
        } else {
            size * 2 / standard
        }
    }

    fun setMapId(mapArea: String?) {
        mapDocId = mapArea
    }

    /**
     * Reload the SVG View with new scale when scale is changed
     */
    override fun onScaleChanged(scale: Float) {
        if (cursorView != null) cursorView!!.visibility = View.GONE
        computeMarkerScale(scale)
        refreshMarkers()
    }

    fun setRefreshRequired(status: Boolean) {
        markersPending = status
    }

    // Sets All TicketRef Markers using ArrayList
    private fun setMarkers(ticketRecords: ArrayList<TicketRef>?) {
        if (!markers.isEmpty()) markers.clear()
        if (ticketRecords != null) {
            for (ticketRecord in ticketRecords) {
                markers.add(toMarkerJson(ticketRecord))
            }
        }
    }

    /**
     * Configures the web view for a local page with JavaScript, registers the bridge, and
     * schedules the load; markers are pushed only once the page has finished.
     */
    @SuppressLint("JavascriptInterface")
    private fun initWebView(url: File?) {
        // File access lets the page reach the SVG, bootstrap assets and status images copied next
        // to it, while universal access from file URLs stays off below.
        webView?.getSettings()?.setAllowFileAccess(true)
        webView?.getSettings()?.setDomStorageEnabled(true)
        // Drawing cache on is what makes buildDrawingCache in captureBitmapAndShow produce the map
        // snapshot.
        webView?.setDrawingCacheEnabled(true)
        webView?.getSettings()?.setJavaScriptCanOpenWindowsAutomatically(true)
        activity!!.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON)
        jsBridge = JsBridge(activity as Context)
        // Initial scale 1 together with overview mode and a wide viewport starts the page zoomed
        // out to fit the screen; refreshMap reuses this scale.
        webView?.setInitialScale(1)
        webView?.getSettings()?.setLoadWithOverviewMode(true)
        webView?.getSettings()?.setUseWideViewPort(true)
        // The page reaches createNewTicket and onMarkerClick under the name "JSInterface";
        // JavaScript is enabled right after so the page can use it.
        webView?.addJavascriptInterface(jsBridge!!, "JSInterface")
        webView?.getSettings()?.setJavaScriptEnabled(true)
        webView?.getSettings()?.setBuiltInZoomControls(true)
        webView?.getSettings()?.setDisplayZoomControls(false)
        webView?.getSettings()?.setAllowUniversalAccessFromFileURLs(false)
        // Remember the touch position; the touch is not consumed
        webView?.setOnTouchListener(View.OnTouchListener { v: View, event: MotionEvent ->
            recordTouch(v, event)
        })
        val finalUrl = url
        // The load is posted, so the chrome and view clients set below are in place before it
        // starts.
        webView?.post(Runnable { loadFileUrl(finalUrl) })

        webView?.setWebChromeClient(ProgressChromeClient())
        webView?.setWebViewClient(object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                println("Page Started ...")
            }

            // The page's marker functions exist only after loading, so the scale is computed and
            // markers pushed here, then any ticket set through setSelectedTicketId gets its
            // popover and is cleared.
            override fun onPageFinished(view: WebView, url: String) {
                println("Page Finished ...")
                computeMarkerScale(webView!!.currentScale)
                refreshMarkers()
                hideCursor()
                if (pendingTicketId != null) {
                    selectTicket(pendingTicketId as String, -1, false)
                    setSelectedTicketId(null)
                }
                if (progressDialog != null) if (progressDialog!!.isShowing()) progressDialog!!.dismiss()

                // The map navigation buttons are updated only inside EDProjectDetailActivity or in
                // the "object" area.
                if (activity is EDProjectDetailActivity || SessionManager.getInstance()
                                .getArea() == "object"
                )
                    updateNavigationButtons()
            }

            // Returning false lets the web view load every navigation itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        })
    }

    /**
     * Also reads the audit mode flag from the auto-sync setting; it must run before the background
     * load finishes because loadTickets and the popover modes depend on it.
     */
    private fun bindFabs(view: View) {
        nextMapButton = view.findViewById<View>(R.id.fragment_svgView_nextMap_floatingActionButton) as FloatingActionButton
        previousMapButton = view.findViewById<View>(R.id.fragment_svgView_previousMap_floatingActiionButton) as FloatingActionButton
        isAuditMode = SessionManager.getInstance().isAutoSyncEnabled()
        setButtonListeners()
    }

    // Enables NavButton Listeners
    private fun setButtonListeners() {
        if (nextMapButton != null) {
            nextMapButton!!.setOnClickListener(this@SvgMapFragment)
        }
        if (previousMapButton != null) {
            previousMapButton!!.setOnClickListener(this@SvgMapFragment)
        }
    }

    // Reset Zoom to initial scale
    fun refreshMap() {
        if (webView != null) {
            webView!!.setInitialScale(1)
        }
    }

    // Shows or hides the next/previous map buttons depending on the map's status
    private fun updateNavigationButtons() {
        val mapStatus = listener?.getMapIndex(mapDocId!!)
        if (mapStatus != null && mapStatus in -1..1) {
            nextMapButton!!.hide()
            previousMapButton!!.hide()
        } else if (mapStatus == 2) {
            nextMapButton!!.show()
            previousMapButton!!.hide()
        } else if (mapStatus == 3) {
            nextMapButton!!.hide()
            previousMapButton!!.show()
        } else if (mapStatus == 4) {
            nextMapButton!!.show()
            previousMapButton!!.show()
        }
    }

    /**
     * Builds a file URL from the copied HTML file's path.
     */
    private fun loadFileUrl(url: File?) {
        webView!!.loadUrl("file:///" + url?.path)
    }

    class ProgressChromeClient : WebChromeClient() {
        /**
         * Progress updates are received and ignored.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {}
    }

    /**
     * Loads the ticket, places the cursor anchor, inflates and fills the popup, and shows it
     * pointing at the anchor.
     */
    private fun showTicketPopup(ticketDocId: String) {
        val ticket = TicketRecord(ticketDocId)
        ticket.loadDetails()
        showCursor()
        val inflater = activity!!
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.svgmap_ticket_detail_popup_layout, null)
        popover = SvgPopoverView(activity, popupView)
        val displayDensity = resources.displayMetrics.density
        val appHelper = AppHelper.getInstance()
        // Tablets get 850x400; phones get 750x350 at density up to 2.0 and 950x500 above, so a
        // density of exactly 2.0 takes the smaller size.
        if (appHelper.isTablet(context!!)) popover!!.setContentSizeForViewInPopover(
                Point(850, 400)) else {
            if (displayDensity <= 2.0) popover!!.setContentSizeForViewInPopover(
                    Point(750, 350)) else if (displayDensity >= 2.0) popover!!.setContentSizeForViewInPopover(
                    Point(950, 500))
        }
        val headerContainer = popupView
                .findViewById<RelativeLayout>(
                        ResourceIds.svgmap_ticket_detail_popup_layout_header_container_view)
        val headerColor = headerColorFor(ticket.state, ticket.isArchived)
        headerContainer.setBackgroundColor(headerColor)
        // Unlike the header, the arrow receives a color resource id from arrowColorFor rather than
        // a resolved color.
        popover!!.setPopoverArrowColor(arrowColorFor(ticket.state, ticket.isArchived))
        bindPopup(popupView, ticket)
        popover!!.show(rootLayout, SvgPopoverView.boundsOf(this.cursorView), 15, true)
        // Tapping the popup body closes it, ends the detail-popup tour and hands the tap to
        // selectMarkerTicket.
        popupView.setOnClickListener { v: View? ->
            if (popover != null) popover!!.dismiss(true)
            AppHelper.getInstanceLazy().markTourEnded(activity as Context,
                    OnboardingHelper.TourType.MAP_TICKET_DETAIL_POPUP_TOUR.name)
            selectMarkerTicket(ticketDocId)
        }
        val ticketSelectBtn = popupView
                .findViewById<ImageView>(
                        ResourceIds.svgmap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView)
        // This listener replaces the one bindAuditSelection set, so a tap on the select button
        // closes the popover and toggles the ticket's selection.
        ticketSelectBtn.setOnClickListener(
                View.OnClickListener { v: View? ->
                    if (popover != null) popover!!.dismiss(true)
                    openTicketDetail(ticketDocId)
                })
    }

    /**
     * Fills the popup's labels and values from the ticket record and its database document;
     * missing title or description show "--".
     */
    fun bindPopup(view: View, ticket: TicketRecord) {
        bindAuditSelection(view, ticket, ticketButtonMode)

        // Label Started On
        val labelStartedOn = view
                .findViewById<TextView>(
                        ResourceIds.svgmap_ticket_detail_popup_layout_startedDate_label_textView)
        labelStartedOn.text = view.resources.getString(R.string.m_lbl_st_on) + ":"

        val labelDueOn = view
                .findViewById<TextView>(
                        ResourceIds.svgmap_ticket_detail_popup_layout_dueDate_label_textView)
        labelDueOn.text = view.resources.getString(R.string.m_lbl_end_on) + ":"

        // Title label
        val labelTitle = view
                .findViewById<TextView>(ResourceIds.svgmap_ticket_detail_popup_layout_title_label_textView)
        labelTitle.text = view.resources.getString(R.string.m_lbl_title) + ":"

        // Description label
        val labelDesc = view
                .findViewById<TextView>(ResourceIds.svgmap_ticket_detail_popup_layout_description_label_textView)
        labelDesc.text = view.resources.getString(R.string.m_lbl_desc) + ":"

        // Ticket ID
        val labelTicketId = view
                .findViewById<TextView>(ResourceIds.svgmap_ticket_detail_popup_layout_ticket_id_textView)
        labelTicketId.text = ticket.shortTicketId


        // Timeline count
        val labelTimelineEntries = view
                .findViewById<TextView>(
                        ResourceIds.svgmap_ticket_detail_popup_layout_timeline_entries_textView)
        val database = AppConfig.getInstance().databaseManager.database
        val ticketDoc = database.getDocument(ticket.documentId)
        // The count comes from the ticket document's "timeline" list, read from the database
        // rather than from the record.
        val itemsInTimeline = ticketDoc.getProperty("timeline") as List<*>
        labelTimelineEntries.text =
                itemsInTimeline.size.toString() + " " + view.resources.getString(R.string.m_lbl_ent_timlin)

        // Started On
        val startedOnValue =
                view.findViewById<TextView>(
                        ResourceIds.svgmap_ticket_detail_popup_layout_startedDate_value_textView)
        val startedOnDate: String? = ticket.creationDate
        startedOnValue.text =
                if (startedOnDate == null) null else AppHelper.getInstanceLazy()
                        .formatDisplayDate(startedOnDate)

        // Due Date
        val isNoDuDate = ticket.dueDate.isEmpty()
        // An empty due date shows "--"; otherwise bindDueDate writes a relative or formatted date.
        if (isNoDuDate) {
            val labelDueOnValue = view
                    .findViewById<TextView>(
                            ResourceIds.svgmap_ticket_detail_popup_layout_dueDate_value_textView)
            labelDueOnValue.text = "--"
        } else bindDueDate(ticket, view)

        // Ticket Title
        val ticketTitle = view
                .findViewById<TextView>(ResourceIds.svgmap_ticket_detail_popup_layout_title_value_textView)
        val titleText = ticket.title
        ticketTitle.text = titleText ?: "--"
        // Ticket Description
        val ticketDesc = view
                .findViewById<TextView>(
                        ResourceIds.svgmap_ticket_detail_popup_layout_description_value_textView)
        val descText = ticket.description
        ticketDesc.text = descText ?: "--"

        // Image Thumbnail
        DueDateLoader(ticket.documentId, view
                .findViewById<ImageView>(ResourceIds.svgmap_ticket_detail_popup_layout_thumbnail_imageView),
                null).start()
    }

    /**
     * Shows the select button only for modes 1 and 2, with its background reflecting the current
     * selection; -1 and every other mode hide it.
     */
    private fun bindAuditSelection(view: View,
                                   ticket: TicketRecord,
                                   markerButtonMode: Int
    ) {
        val ticketSelectBtn = view
                .findViewById<ImageView>(
                        ResourceIds.svgmap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView)

        if (markerButtonMode == -1) {
            ticketSelectBtn.visibility = View.GONE
            return
        }

        when (markerButtonMode) {
            1, 2 -> {
                ticketSelectBtn.visibility = View.VISIBLE
                updateSelectionButton(ticketSelectBtn, ticket)
                ticketSelectBtn.setOnClickListener(
                        View.OnClickListener { v: View? -> toggleAuditSelection(ticket) })
            }
            else -> ticketSelectBtn.visibility = View.GONE
        }
    }

    private fun toggleAuditSelection(ticket: TicketRecord) {
        hideCursor()
        openTicketDetail(ticket.documentId as String)
    }

    /**
     * Background shows the selected or unselected state depending on whether the listener's
     * selected tickets contain this id.
     */
    private fun updateSelectionButton(button: ImageView,
                                      ticket: TicketRecord
    ) {
        val isSelected = listener?.getSelectedTickets()!!.contains(ticket.documentId)
        button.setBackgroundResource(
                if (isSelected) R.drawable.ticket_selection else R.drawable.ticket_unselection)
    }

    /**
     * Resolved header color per status; archived overrides the three known statuses, while an
     * unknown status uses the created color even when archived.
     */
    private fun headerColorFor(status: String?, isArchived: Boolean): Int {
        val resource = activity!!.resources
        return when (status) {
            "started" -> if (isArchived) resource
                    .getColor(R.color.ticket_status_archived_color) else resource
                    .getColor(R.color.ticket_status_started_color)
            "completed" -> if (isArchived) resource
                    .getColor(R.color.ticket_status_archived_color) else resource
                    .getColor(R.color.ticket_status_completed_color)
            "created" -> if (isArchived) resource
                    .getColor(R.color.ticket_status_archived_color) else resource
                    .getColor(R.color.ticket_status_created_color)
            else -> resource.getColor(R.color.ticket_status_created_color)
        }
    }

    /**
     * Same mapping as headerColorFor but returns the color resource id itself.
     */
    private fun arrowColorFor(status: String?, isArchived: Boolean): Int {
        return when (status) {
            "started" -> if (isArchived) R.color.ticket_status_archived_color else R.color.ticket_status_started_color
            "completed" -> if (isArchived) R.color.ticket_status_archived_color else R.color.ticket_status_completed_color
            "created" -> if (isArchived) R.color.ticket_status_archived_color else R.color.ticket_status_created_color
            else -> R.color.ticket_status_created_color
        }
    }


    /**
     * Writes the due date as a word, a signed day count or a formatted date, coloured by whether
     * it lies ahead or behind.
     */
    private fun bindDueDate(ticket: TicketRecord, view: View) {
        val dueDateValue = view
                .findViewById<View>(R.id.svgmap_ticket_detail_popup_layout_dueDate_value_textView) as TextView
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        try {
            // SimpleDateFormat.parse reads the leading date part of each string, so both dates
            // fall at local midnight and the timestamp's time of day is ignored.
            val dueDate = simpleDateFormat.parse(ticket.dueDate)
            val str_dt = AppUtils.getInstance().utcTimestamp
            val currentDate = simpleDateFormat.parse(str_dt)
            // Rounding absorbs days that are not 24 hours long; a 23-hour difference gives 0.96
            // and rounds to 1, "tomorrow".
            val datediff = Math.round(daysBetween(dueDate, currentDate))
            if (datediff == 0) {
                dueDateValue.text = view.resources.getString(R.string.m_lbl_today)
                dueDateValue.setTextColor(
                        view.resources.getColor(R.color.ticket_list_item_email_text_color))
            } else if (datediff == 1) {
                dueDateValue.text = view.resources.getString(R.string.m_lbl_tomorrow)
                dueDateValue.setTextColor(
                        view.resources.getColor(R.color.ticket_list_item_email_text_color))
            } else if (datediff == -1) {
                dueDateValue.text = view.resources.getString(R.string.m_lbl_yesterday)
                dueDateValue.setTextColor(
                        view.resources.getColor(R.color.alert_outer_bg))
            } else if (datediff > 1 && datediff <= 100) {
                val due_days =
                        datediff.toString() + " " + view.resources.getString(R.string.m_lbl_days)
                dueDateValue.text = due_days
                dueDateValue.setTextColor(
                        view.resources.getColor(R.color.ticket_list_item_email_text_color))
            } else if (datediff < -1 && datediff >= -100) {
                val overdue_days =
                        datediff.toString() + " " + view.resources.getString(R.string.m_lbl_days)
                dueDateValue.text = overdue_days
                dueDateValue.setTextColor(
                        view.resources.getColor(R.color.alert_outer_bg))
            } else {
                dueDateValue.text = AppHelper.getInstanceLazy().formatDisplayDate(ticket.dueDate)
                dueDateValue.setTextColor(
                        view.resources.getColor(R.color.ticket_list_item_email_text_color))
            }
        } catch (e: ParseException) {
            // An unparseable date leaves the due date text unchanged
        }
    }

    /**
     * Signed whole and fractional days from day2 to day1, positive when day1 is later; 36 hours
     * gives 1.5.
     */
    private fun daysBetween(day1: Date, day2: Date): Float {
        return ((day1.time - day2.time) / (1000.0 * 60 * 60 * 24)).toFloat()
    }

    // Writes Tickets onto Floor Map
    fun refreshMarkers() {
        webView?.loadUrl("javascript:resizeMarkerImage('$markerScale')")
        webView?.loadUrl("javascript:removeMarkerImage()")
        webView?.loadUrl("javascript:init('$markers')")
    }

    // SetPendingTicketId for Selection
    fun setSelectedTicketId(ticketDocId: String?) {
        pendingTicketId = ticketDocId
    }

    // Sets the Listener Object for Events
    fun setListener(listenerValue: MapListener?) {
        listener = listenerValue
    }

    /**
     * Shared by the background task and onPostExecute; htmlFile is read only after copyHtmlAsset
     * has run in the ticket callback.
     */
    private val fileHelper = WebAssetManager()

    /**
     * Starts the asynchronous file preparation; the page and markers appear only after it and the
     * ticket fetch complete.
     */
    fun loadMap() {
        LoadAttachmentsTask().execute()
    }

    // Returns the first .svg attachment of the map document
    private fun findSvgAttachment(mapId: String?): Attachment? {
        val dbRecord = AppConfig.getInstance().databaseManager.database.getDocument(mapId)
        val attachmentObject = dbRecord.currentRevision
                .properties["_attachments"] as HashMap<String, Any>
        for (attName in attachmentObject.keys) {
            if (attName.endsWith(".svg")) {
                return dbRecord.currentRevision.getAttachment(attName)
            }
        }
        return null
    }

    /**
     * Opens the popover for the ticket; mode and canPerformAction are not read.
     */
    fun selectTicket(ticketDocId: String, mode: Int, canPerformAction: Boolean) {
        showTicketPopup(ticketDocId)
    }

    // Callback Class
    internal class TicketListCallback(
            private val callback: ((ArrayList<TicketRef>?, String?) -> Unit)?
    ) : DocumentRepository.QueryCallback {
        override fun onSuccess(obj: Any) {
            val ticketList = obj as ArrayList<TicketRef>
            callback?.invoke(ticketList, null)
        }

        override fun onError(errorMessage: String) {
            println("Error Message in MarkerTickets = $errorMessage")
            callback?.invoke(null, errorMessage)
        }
    }
}
