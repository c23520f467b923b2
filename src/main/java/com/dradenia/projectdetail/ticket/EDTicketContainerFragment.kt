/*
 * Hosts the ticket screen: a ticket list and three kinds of map (tile, SVG and geo) shown one at a
 * time in a single frame, plus a left panel of map groups, a header with filter checkboxes, sort,
 * search and print controls, and an optional strip of tickets picked for an audit. The shared
 * ticketFilter and sortOption are the state that every child reads through the listener methods.
 * Header and panel events edit that state, then updateFragments flags each child and
 * refreshCurrentFragment reloads only the visible one. viewMode names the visible child, and
 * showFragment uses it to hide that child before showing the next, so callers assign viewMode
 * after showFragment. Results of started screens come back through handleActivityResult, which
 * dispatches on the request code it is given.
 */
package com.dradenia.projectdetail.ticket

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.mapgroup.EDTicketMapGroupFragment
import com.dradenia.projectdetail.newticket.NewTicketActivity
import com.dradenia.projectdetail.ticketdetail.EDAuditModuleTicketDetailActivity
import com.dradenia.projectdetail.ticketdetail.EDTicketModuleTicketDetailActivity
import java.io.Serializable
import unnamed.AppConfig
import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.AlertDialogHelper
import unnamed.DocumentRepository
import unnamed.EDSelectedTagAdapter
import unnamed.EDGeoMapFragment
import unnamed.GroupData
import unnamed.MapData
import unnamed.MapTicketFragment
import unnamed.OnboardingHelper
import unnamed.PrintDialogPresenter
import unnamed.SessionManager
import unnamed.SortFilterDialog2
import unnamed.SubGroup
import unnamed.SvgMapFragment
import unnamed.TicketFilter
import unnamed.TicketFilterSortService
import unnamed.TicketRecord
import unnamed.TicketListFragment
import unnamed.TicketRef
import unnamed.TicketSort
import unnamed.TicketToAuditAdapter

//To inject TicketListFragment, TileViewFragment and GeoMapFragment in this Container Fragment.

 class EDTicketContainerFragment : Fragment(), View.OnClickListener,
        TicketListFragment.TicketListener, MapTicketFragment.TicketMapPresenter,
        EDGeoMapFragment.TicketListener, SvgMapFragment.MapListener, EDTicketMapGroupFragment.MapGroupListener {

    /**
     * Phone-layout holder of the selected tag chips; selectedTagTab plays the same role on
     * tablets, and every tag-visibility update picks one of the two by device type.
     */
    private var selectedTagView: View? = null
    private var selectedTagRecycler: RecyclerView? = null
    private var selectedTagTab: View? = null
    /**
     * Written through setCurrentMapId and read back by getSelectedMapIdOrNull; it is independent
     * of mapId, which holds the map opened by setMapIdAndName.
     */
    private var currentMapId: String? = null

    /**
     * Supplies the map for the audit strip's next-map button; when no resolver is set,
     * showSelectedTicketsForAudit hides that button and switchToNextAddedMap returns at once.
     */
    interface MapResolver {
        fun findMapById(mapId: String): MapData
    }
    /**
     * Owns the tickets picked for an audit. This fragment asks it for the selection and reports
     * picks, drops and resets, several of them only on phones whose session area is "area", called
     * the area session below.
     */
    interface SelectionListener {
        fun isSelectionEnabled(): Boolean
        fun getSelectedTickets(): List<String>
        fun onTicketSelected(ticketId: String)
        fun onTicketDeselected(ticketId: String)
        /**
         * onViewCreated calls this on phones in the area session, so the listener must be set
         * before the view is created for the reset to arrive.
         */
        fun onSelectionReset()
    }
    /**
     * Host callbacks; every call site uses a null-safe call, so with no listener set the events
     * are dropped and getMapIndex yields null.
     */
    interface ContainerListener {
        fun onMapAndGroupChanged(mapId: String, groupId: String)

        /**
         * The flag is the hadTags value that showSelectedTicketsForAudit captures before it resets
         * the filter.
         */
        fun onMapModeSelected(mapId: String, hasTags: Boolean)

        fun showTicketDetail(ticketId: String?)

        fun onMapGroupSelected(mapId: String, groupId: String)

        fun onRefreshRequested()

        fun onSearchOpened()

        fun getMapIndex(mapId: String): Int?

        fun onMapSelected(mapId: String, groupId: String, isSVG: Boolean)

        /**
         * Every tour step arrives here, both from onTourStep and from the left panel's
         * onTourSelected.
         */
        fun showTour(tourScreenName: OnboardingHelper.TourType)

        fun onSlideClicked(show: Boolean)

    }

    /**
     * Both are created in onViewCreated before bindViews runs; getFilter, getSortOption and many
     * other call sites cast them with "as", which throws while they are still null.
     */
    private var sortOption: TicketSort? = null
    private var ticketFilter: TicketFilter? = null

    private var slideImageView: ImageView? = null
    private var createdCheckBox: CheckBox? = null
    private var startedCheckBox: CheckBox? = null
    private var completedCheckBox: CheckBox? = null
    private var archivedCheckBox: CheckBox? = null
    private var sortByImageView: ImageView? = null
    private var groupInformationText: TextView? = null
    private var searchImageView: ImageView? = null
    private var printImageView: ImageView? = null
    /**
     * toggleSwitchTo reads the checked state after a tap: checked shows the list, unchecked shows
     * a map.
     */
    private var switchToCheckBox: CheckBox? = null

    private  var containerListener: ContainerListener? = null
    private  var selectionListener: SelectionListener? = null
    private  var mapResolver: MapResolver? = null

    /**
     * Looked up on every access. The cast needs the view to exist and the layout to contain the
     * audit strip, and the adapter on it is the one set by showSelectedTicketsForAudit.
     */
    private val selectedTicketToAuditRecyclerView: RecyclerView
        get() = view?.findViewById<View>(R.id.fragment_tickets_container_selectedTicketToAudit_recyclerView) as RecyclerView

     fun getSort(): TicketSort?
     {
         return sortOption;
     }

    /**
     * Read from SessionManager in bindViews. Other tablet checks ask AppHelper with the context
     * instead, so the two sources govern different branches.
     */
    private var isTablet: Boolean = false

     /**
      * Each getter creates its fragment on first use and attaches this fragment as its listener
      * only at that moment. A cleared field therefore yields a fresh, unadded instance on the next
      * call, and the getters never return null.
      */
     fun getGeoMapFragment(): EDGeoMapFragment? {
         if (geoMapFragment == null) {
             geoMapFragment = EDGeoMapFragment()
             geoMapFragment!!.setListener(this);
         }
         return geoMapFragment
     }
     fun getSvgMapFragment(): SvgMapFragment? {
         if (svgMapFragment == null) {
             svgMapFragment = SvgMapFragment()
             svgMapFragment!!.setListener(this)
         }
         return svgMapFragment
     }
     fun getTicketListFragment(): TicketListFragment? {
         if (ticketListFragment == null) {
             ticketListFragment = TicketListFragment()
             ticketListFragment!!.listener = this;
         }
         return ticketListFragment

     }
     fun getTileViewFragment(): MapTicketFragment? {
         if (tileViewFragment == null) {
             tileViewFragment = MapTicketFragment()
             tileViewFragment!!.setListener(this);
         }
         return tileViewFragment
     }


    /**
     * Null until the matching getter runs. Setting one to null only forgets the instance; removal
     * from the child fragment manager happens in removeCurrentMapFragment.
     */
    private var ticketListFragment: TicketListFragment? = null
    private var tileViewFragment: MapTicketFragment? = null
    private var geoMapFragment: EDGeoMapFragment? = null
     private  var svgMapFragment: SvgMapFragment? = null

    /**
     * When both are set before onViewCreated, loadInitialMap opens that map instead of the list;
     * getSelectedMapId requires mapId to be non-null.
     */
    private var mapId: String?=null
    private var mapName: String?=null
    /**
     * Reached from the audit strip's next-map button. It asks the resolver for the map of the
     * stored mapId, which must be non-null, stores that map's id and name, and flags all children.
     * A non-geo map is then read again from the database for its name, groupId and isSVG flag and
     * opened through onMapClicked. A geo id instead clears the filter's map, selects the geo group
     * and shows the geo map. The group label is cleared on both paths.
     */
    fun switchToNextAddedMap()
    {
        if (mapResolver == null) return;

        val nextMapId: String
        val nextMapName: String
        val m = mapResolver!!.findMapById(mapId!!);
        val currMapId = m.getMapId();
        val mapData= m;
            nextMapId = mapData.getMapId()!!
            nextMapName = mapData.getMapName()!!

        setMapIdAndName(nextMapId,nextMapName)
            updateFragments()
            // Any id that contains the geo marker takes the geo path, not only an exact match.
            if (!(currMapId.contains("EDGeomapMapID"))) {
                val database = AppConfig.getInstance().databaseManager.database
                val mapDocRev = database.getDocument(currMapId)
                val mapName = mapDocRev.getProperty("name").toString()
                val mapData = (MapData(currMapId, mapName))

                ticketFilter?.groupId = mapDocRev.getProperty("groupId").toString()
                setMapIdAndName(currMapId!!, mapName)
                // isSVG is optional in the map document: a missing key leaves the map as a tile
                // map, and a present key must hold a Boolean or the cast throws.
                if (mapDocRev.currentRevision.properties!!.containsKey("isSVG")) {
                    val isSVGChecked = mapDocRev.currentRevision.properties!!["isSVG"] as Boolean
                    if (isSVGChecked) {
                        mapData.setSvg(true)
                    }
                }

                onMapClicked(mapData)
            } else {
                ticketFilter?.mapId = null
                ticketFilter?.groupId = "EDGeomapGroupID"
                removeCurrentMapFragment();
                showGeoMap()
                // A geo map not requested yet is initialized, one already shown reloads its
                // tickets, as in showTicketOnMap and showSelectedTicketsForAudit.
                if (getGeoMapFragment()!!.isMapUninitialized()) {
                        getGeoMapFragment()!!.initializeMap();
                    } else {
                        getGeoMapFragment()?.reloadTickets();
                    }
                    viewMode = ViewMode.getGeoMapView()
                }
            setGroupInformation(null)
        }


    /**
     * Starts in list mode. Kotlin's == compares string contents, so a mode only has to equal one
     * of the constants, not be the same instance.
     */
    private var viewMode: String? = ViewMode.getListView()


    /**
     * A namespace for the four mode strings; the private constructor prevents instances, and
     * showFragment also uses these strings as the tags of the child fragments it adds.
     */
    class ViewMode private constructor() {
        companion object {
            private const val LIST_VIEW: String = "ListView"
            private const val MAP_VIEW: String = "MapView"
            private const val GEO_MAP_VIEW: String = "GeoMapView"
            private const val SVG_MAP_VIEW: String = "SVGMapView"

            fun getListView(): String{
                return LIST_VIEW
            }
            fun getMapView(): String{
                return MAP_VIEW
            }
            fun getGeoMapView(): String{
                return GEO_MAP_VIEW
            }
            fun getSvgMapView(): String{
                return SVG_MAP_VIEW
            }
        }
    }

    /**
     * Runs from bindViews during onViewCreated. With a stored map id and name, it hides the slide
     * and search buttons, which bindViews must already have bound, then opens the geo group for a
     * geo id or the stored map otherwise. If either value is missing, it shows the list.
     */
    fun loadInitialMap() {
        if (this.mapId != null && this.mapName != null) {
            slideImageView!!.visibility = View.GONE
            searchImageView!!.visibility = View.GONE
            // resolve filtered map

            if (this.mapId!!.contains("EDGeomapMapID")) {
                val groupName = resources.getString(R.string.m_lbl_geomap)
                onGroupClicked(GroupData("EDGeomapGroupID", groupName))
            } else {
                val mapDocRev = AppConfig.getInstance().databaseManager.database.getDocument(this.mapId!!)
                // The stored name is used rather than the document's; only isSVG is read from the
                // document.
                val mapData = MapData(this.mapId!!, this.mapName!!)
                if (mapDocRev.currentRevision.properties!!.containsKey("isSVG")) {
                    val isSVGChecked = mapDocRev.currentRevision.properties!!["isSVG"] as Boolean
                    if (isSVGChecked) {
                        mapData.setSvg(true)

                    }
                }
                onMapClicked(mapData)
            }

         } else {
            showTicketList()
        }
    }
    /**
     * Unchecks and reveals the switch, labels the header with the geo map string and shows the geo
     * fragment; viewMode is left for the caller to set.
     */
    fun showGeoMap() {
        setSwitchCheckedAndVisible(false)
        val rootView: View? = view
        val viewText = rootView!!.findViewById<View>(R.id.fragment_ticket_container_mapName_textView) as TextView
        viewText.text = resources.getString(R.string.m_lbl_geomap)
        val geoMap: EDGeoMapFragment = getGeoMapFragment()!!
        showFragment(geoMap, ViewMode.getGeoMapView())
    }
    /**
     * Leaves viewMode unchanged, so the list is shown while the old mode still names the child to
     * hide.
     */
    fun showTicketList() {
        val fragment: TicketListFragment = getTicketListFragment()!!
        showFragment(fragment, ViewMode.getListView())
    }

    /**
     * Reloads only the child named by viewMode; a null or unknown mode reloads nothing. Callers
     * pair it with updateFragments so that the hidden children are flagged as well.
     */
    fun refreshCurrentFragment() {
        val mode = viewMode
        if(mode == ViewMode.getListView())
         getTicketListFragment()?.reloadTickets()
        else if(mode == ViewMode.getMapView())
            getTileViewFragment()?.reloadTickets()
        else if(mode == ViewMode.getGeoMapView())
            getGeoMapFragment()?.reloadTickets()
        else if(mode == ViewMode.getSvgMapView())
            getSvgMapFragment()?.reloadTickets()
    }

    /**
     * Clears the removed fragment's field so that the next getter call builds a new instance with
     * its listener attached.
     */
    fun removeCurrentMapFragment() {
              if( getTileViewFragment() != null){
                  val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
                  fragmentTransaction.remove(getTileViewFragment()!!)
                  fragmentTransaction.commit()
                 tileViewFragment= null;

              }
         else   if( getGeoMapFragment() != null){
            val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.remove(getGeoMapFragment()!!)
            fragmentTransaction.commit()
            geoMapFragment= null;
        }
        else   if( getSvgMapFragment() != null){
            val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.remove(getSvgMapFragment()!!)
            fragmentTransaction.commit()
            svgMapFragment= null;
        }

     }

    /**
     * Restores the default sort and an empty filter. On tablets the four status checkboxes are
     * unchecked to match, and the sort icon returns to the plain form that the icon rule below
     * uses for default settings.
     */
    fun resetSortAndFilter() {
        sortOption = TicketSort(true, "lastModifiedDate")
        ticketFilter = TicketFilter()
        if (AppHelper.getInstance().isTablet(activity as Context)) {
            createdCheckBox?.isChecked = false
            startedCheckBox?.isChecked = false
            completedCheckBox?.isChecked = false
            archivedCheckBox?.isChecked = false
        }
        sortByImageView?.setImageResource(R.drawable.filter_sortby)
    }

    /**
     * Binds the tag strip to the current filter's tags, which must be non-null. The removal
     * callback reads currentFilter when it fires, so it edits whatever filter is current then.
     * Example: with tags [A, B], removing index 0 leaves [B], so the strip stays shown and
     * applyFilter runs. Removing the last tag instead clears the tag filter, reapplies it, drops
     * isFilteredByTag and recomputes the sort icon.
     */
    private fun setupSelectedTags() {
        val selectedTags = ticketFilter?.tags!!
        this.selectedTagRecycler?.setAdapter(EDSelectedTagAdapter(selectedTags, object : EDSelectedTagAdapter.Listener {
                override fun onTagRemoved(index: Int) {
                    currentFilter()?.tags!!.removeAt(index)
                    (selectedTagRecycler?.adapter as EDSelectedTagAdapter).updateTags(currentFilter()?.tags!!)

                    if (AppHelper.getInstance().isTablet(activity as Context)) {
                        if (currentFilter()?.tags!!.size > 0) {
                            selectedTagTab?.visibility = View.VISIBLE
                        } else {
                            selectedTagTab?.visibility = View.GONE
                        }
                    } else {
                        if (currentFilter()?.tags!!.size > 0) {
                            selectedTagView?.visibility = View.VISIBLE
                        } else {
                            selectedTagView?.visibility = View.GONE

                        }
                    }
                    if (!currentFilter()?.tags!!.isEmpty()) {
                        applyFilter(currentFilter()!!)
                        if (AppHelper.getInstance().isTablet(activity as Context)) {
                            if (currentFilter()?.tags!!.size > 0) {
                                selectedTagTab?.visibility = View.VISIBLE
                            } else {
                                selectedTagTab?.visibility = View.GONE
                            }
                        } else {
                            if (currentFilter()?.tags!!.size > 0) {
                                selectedTagView?.visibility = View.VISIBLE
                            } else {
                                selectedTagView?.visibility = View.GONE
                            }
                        }
                    } else {
                        currentFilter()?.clearTagFilter()
                        if (AppHelper.getInstance().isTablet(activity as Context)) {
                            selectedTagTab?.visibility = View.VISIBLE
                        } else {
                            selectedTagView?.visibility = View.VISIBLE
                        }

                        applyFilter(currentFilter()!!)

                        currentFilter()?.isFilteredByTag = false


                        // The icon is plain when the filter and sort equal a fresh filter and the
                        // default sort, and highlighted otherwise, so it signals any non-default
                        // setting.
                        val v = sortByImageView
                        if (v != null) {
                            v.setImageResource(
                                if (TicketFilterSortService.INSTANCE.matchesFilterAndSort(TicketFilter(), currentFilter() as TicketFilter, getSort() as TicketSort, TicketSort(true, "lastModifiedDate"), AppHelper.getInstanceLazy().isTablet( this@EDTicketContainerFragment.context!!))) R.drawable.filter_sortby else R.drawable.filter_sortby_hvr
                            )

                        }


                    }


                }
            }))
    }


    /**
     * Inflated without the container as parent, so layout parameters on the layout's root are not
     * resolved against it; the fragment machinery attaches the returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tickets_container, null)
    }

    /**
     * Sort and filter must exist before bindViews, because bindViews opens the initial map, which
     * writes the filter's mapId, and binds the tag strip, which reads its tags. The left panel is
     * added only on a first creation; after recreation the child manager restores its own
     * instance.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sortOption = TicketSort(true, "lastModifiedDate")

        ticketFilter = TicketFilter()
        bindViews(view)
        // the left panel's map groups filter this list
        if (savedInstanceState == null) childFragmentManager.beginTransaction().add(R.id.activityMain_slidingPaneLayout_ticket_leftPane, EDTicketMapGroupFragment().also { it.setListener(this) }).commit()

        if(!isTablet){
            if(SessionManager.getInstance().getArea() == "area"){
                selectionListener?.onSelectionReset()
            }
        }

    }

    /**
     * Sets the filter's map and, when the map document exists, its groupId as text; a missing
     * document leaves the previous group in place.
     */
    fun updateFilterMapId(mapId: String? ) {
        ticketFilter?.mapId = mapId
        val mapDoc = DocumentRepository.getInstance().getExistingDocument(mapId, AppConfig.getInstance().databaseManager.database)
        if (mapDoc != null) {
            ticketFilter?.groupId = mapDoc.getProperty("groupId").toString()
        }
    }

    /**
     * Acts only on phones in the area session. It appends the ticket to the audit strip and
     * scrolls to the last item (a strip of three tickets scrolls to position 2), then reports the
     * pick. The strip's adapter must already have been set by showSelectedTicketsForAudit.
     */
    fun selectTicketToAudit(ticketId: String) {
        if(!isTablet){
            if (SessionManager.getInstance().getArea() == "area") {
                (selectedTicketToAuditRecyclerView.adapter as TicketToAuditAdapter).addTicket( ticketId );
                selectedTicketToAuditRecyclerView.scrollToPosition((selectedTicketToAuditRecyclerView.adapter as TicketToAuditAdapter).getTicketCount() - 1);
                selectionListener?.onTicketSelected( ticketId );
            }
        }
    }

    fun currentFilter(): TicketFilter?{
        return ticketFilter
    }

    /**
     * Replaces only the reference; callers refresh the children themselves.
     */
    fun setTicketFilter(f: TicketFilter? ){
        ticketFilter  = f;
    }

    /**
     * GONE rather than INVISIBLE, so hidden checkboxes take no header space; bindViews shows them
     * only on tablets.
     */
    private fun setFilterCheckBoxesVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        archivedCheckBox?.setVisibility(visibility)
        createdCheckBox?.setVisibility(visibility)
        startedCheckBox?.setVisibility(visibility)
        completedCheckBox?.setVisibility(visibility)
    }

    /**
     * Flags all four children for refresh without reloading any. Through the lazy getters, this
     * also creates, unadded, any child that does not exist yet.
     */
    fun updateFragments() {
        getTicketListFragment()?.refreshPending = true
        getTileViewFragment()?.setRefreshRequired(true)
        getGeoMapFragment()?.setRefreshRequired(true)
        getSvgMapFragment()?.setRefreshRequired(true)
    }

    /**
     * Handles a tap after the checkbox has already changed state. Checked shows and reloads the
     * list. Unchecked with a filtered map shows the SVG fragment when DocumentRepository reports
     * that map as SVG, and the tile fragment otherwise. In each branch viewMode is set after
     * showFragment, and the reloadTickets result is returned.
     */
    private fun toggleSwitchTo(): Unit? {
        if(switchToCheckBox!!.isChecked){
            AppUtils.busy = true
            showFragment(getTicketListFragment()!!, ViewMode.getListView())
            this.viewMode = ViewMode.getListView()
            return getTicketListFragment()?.reloadTickets()

        }else {
            val filteredMapid: String
            if (ticketFilter?.mapId != null) { filteredMapid= ticketFilter?.mapId as String
                val isSVG = DocumentRepository.getInstance().isSvgMap(filteredMapid);
                if (isSVG) {
                    val fragment: SvgMapFragment = getSvgMapFragment()!!
                    showFragment(fragment, ViewMode.getSvgMapView())
                    this.viewMode = ViewMode.getSvgMapView()
                    return fragment.reloadTickets()
                } else {
                    val fragment: MapTicketFragment = getTileViewFragment()!!
                    showFragment(fragment, ViewMode.getMapView())
                    this.viewMode = ViewMode.getMapView()
                    return fragment.reloadTickets()
                }
            } else {
                // without a filtered map the geo map is shown
                val fragment: EDGeoMapFragment = getGeoMapFragment()!!
                showFragment(fragment, ViewMode.getGeoMapView())
                this.viewMode = ViewMode.getGeoMapView()
                return fragment.reloadTickets()
            }
        }
    }

    /**
     * The flag does double duty: true checks and hides the switch, false unchecks and shows it, so
     * the switch is offered only while a map is displayed.
     */
    private fun setSwitchCheckedAndVisible(show: Boolean) {
        switchToCheckBox?.isChecked = show
        switchToCheckBox?.visibility = if (show) View.GONE else View.VISIBLE
    }
    fun setMapIdAndName(mapId: String, mapName: String){
        this.mapId=mapId;
        this.mapName=mapName;
    }

    /**
     * The filter's groupId must be non-null here, or the cast throws; onMapChanged has the same
     * requirement.
     */
    override fun onMapRequested(mapId: String ) {
         val groupId = ticketFilter?.groupId as String
         containerListener?.onMapAndGroupChanged(mapId,groupId)
    }

    /**
     * Flags the list, shows the tile fragment while viewMode still names the old child, and sets
     * the map id before loadMap so that the load uses it.
     */
    override fun onTileMapOpened(mapId: String) {
        setSwitchCheckedAndVisible(false)
        getTicketListFragment()?.refreshPending = true
        val viewfragment: MapTicketFragment= getTileViewFragment()!!
        showFragment(viewfragment, ViewMode.getMapView())
        getTileViewFragment()?.setMapId(mapId)
        getTileViewFragment()?.loadMap()
        this.viewMode= ViewMode.getMapView()
    }

    // Called by the tile map's switch-to-geo-map button, so it opens the geo map.
    override fun onSvgMapOpened(mapId: String) {
        // Checks and hides the switch, gives the geo fragment the map id, and asks it to showMap
        // only after it has been displayed.
        setSwitchCheckedAndVisible(true)
        getGeoMapFragment()?.setMapId(mapId)
        showFragment(getGeoMapFragment()!!, ViewMode.getGeoMapView())
        getGeoMapFragment()?.showMap()
        this.viewMode= ViewMode.getGeoMapView()
    }

    /**
     * Throws when no map id has been stored; getSelectedMapGroupId calls this as well.
     */
    override fun getSelectedMapId(): String {
        return mapId!!
    }

    /**
     * When both group and map are filtered, it only flags the children and reloads the visible
     * one, leaving the view as it is. Otherwise it clears the group label, checks and hides the
     * switch, shows the list, forgets the tile and SVG instances and forwards the project to the
     * list. viewMode is set last so that showTicketList hides the old child.
     */
    fun onProjectClicked(projectId: String){
        println("Project ID Clicked = $projectId")
        if(ticketFilter?.groupId != null && ticketFilter?.mapId != null) {
            updateFragments()
            refreshCurrentFragment()
            return
        }
        setGroupInformation(null)
        setSwitchCheckedAndVisible(true)
        if(this.viewMode != ViewMode.getListView()){
            this.showTicketList();
        }
        if(getTileViewFragment() != null){
            tileViewFragment = null
        }
        if(getSvgMapFragment() != null){
            svgMapFragment = null
        }

        getTicketListFragment()?.onProjectClicked( projectId );


        this.viewMode = ViewMode.getListView()
    }


     /**
      * Only removes the ticket from the selection and clears its flag in the list; it never adds.
      */
     fun onTicketClicked(ticketId: String ){
         selectionListener?.onTicketDeselected(ticketId );
         getTicketListFragment()?.updateTicketFlag( ticketId,false );

    }
    /**
     * A null label is shown as empty text.
     */
    private fun setGroupInformation(info: String?){
        groupInformationText?.text = info?:""
    }
    /**
     * Sets only the filter's mapId, leaving groupId as it was, and flags the list before the map
     * is shown.
     */
    fun onMapClicked(map: MapData) {
        println("Map ID Clicked = $map")
        ticketFilter?.mapId = map.getMapId()!!
        getTicketListFragment()?.refreshPending = true;
        showMapInfo(map)
    }

     /**
      * The group label is the map name on tablets and on phones outside the area session, and
      * empty for phones in it. For an SVG map, a fragment without a map id only receives the id
      * and is shown. A fragment that already has a map is shown if it is not current, then gets
      * the new id, a refreshMap and a loadMap. The tile path differs only in always calling
      * showFragment. Each path sets viewMode at its end.
      */
     private fun showMapInfo(map: MapData) {
         val groupName: String?

         if(this.isTablet){
             groupName= map.getMapName() as String
         }
        else if(SessionManager.getInstance().getArea().equals("area", true)){
            groupName=  null
        }
        else{
            groupName= map.getMapName() as String
        }
        setGroupInformation(groupName)
        val rootView: View? = view
        val viewText = rootView!!.findViewById<View>(R.id.fragment_ticket_container_mapName_textView) as TextView
        // The picked map's name is stored and shown.
        this.mapName = map.getMapName()
        viewText.text = this.mapName
        setSwitchCheckedAndVisible(false)
        if( map.isSvg()) {
            if (getSvgMapFragment()?.getMapId()== null) {
                getSvgMapFragment()?.setMapId(map.getMapId())
                showFragment(getSvgMapFragment()!!, ViewMode.getSvgMapView())
            } else {
                if (this.viewMode != ViewMode.getSvgMapView()) {
                    showFragment(
                        getSvgMapFragment()!!,
                        ViewMode.getSvgMapView()
                    ) // checks if the fragment is added already before adding
                }
                getSvgMapFragment()?.setMapId(map.getMapId())
                refreshMapFragment(map)
                getSvgMapFragment()?.loadMap()
            }
            this.viewMode = ViewMode.getSvgMapView()
        } else {
            if (getTileViewFragment()?.getMapId() == null){
                getTileViewFragment()?.setMapId(map.getMapId())
                showFragment(getTileViewFragment()!!, ViewMode.getMapView())
            }
            else {
                getTileViewFragment()?.setMapId(map.getMapId())
                showFragment(getTileViewFragment()!!, ViewMode.getMapView())
                refreshMapFragment(map)
                getTileViewFragment()?.loadMap()
            }
            this.viewMode= ViewMode.getMapView()

        }
    }

    /**
     * Dispatches on map.isSvg, so it refreshes the same fragment that showMapInfo loads next.
     */
    private fun refreshMapFragment(map: MapData) {
        if (map.isSvg()) {
            getSvgMapFragment()?.refreshMap()
        } else {
            getTileViewFragment()?.refreshMap()
        }
    }

     /**
      * Opens the new-ticket screen for this map under request code 100, with a slide-in
      * transition.
      */
     override fun onNewTicketRequested(mapId: String){
        val intent = Intent(activity as Context, NewTicketActivity::class.java)
        intent.putExtra("mapID", mapId)
        startActivityForResult(intent, 100)
        activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Child fragments read the live filter and sort through these methods; both casts throw before
     * onViewCreated has created them.
     */
    override fun getFilter(): TicketFilter {
        return ticketFilter as TicketFilter
    }

    override fun getSortOption(): TicketSort {
        return sortOption as TicketSort
    }


    override fun getMapIndex(mapId: String): Int? {
        return containerListener?.getMapIndex( mapId )
    }
    override fun onMapChanged(mapId: String) {
        val groupId = ticketFilter?.groupId as String
        this.containerListener?.onMapGroupSelected(mapId,groupId);
    }

    override fun getSelectedMapIdOrNull(): String? {
        return currentMapId
    }

    override fun setCurrentMapId(id: String?) {
        currentMapId = id
    }

    /**
     * Dismissing the tour is passed to the host as a refresh request.
     */
    override fun dismissTour() {
        containerListener?.onRefreshRequested()
    }

    /**
     * Returns the selected map document's groupId as text when AppHelper reports that property as
     * having a value, and null otherwise; getSelectedMapId throws first when no map id is stored.
     */
    override fun getSelectedMapGroupId(): String? {
        if (getSelectedMapId() != null) {
            val document = AppConfig.getInstance().databaseManager.database.getDocument(getSelectedMapId())
            val properties = document.currentRevision.properties
            if (AppHelper.getInstanceLazy().hasValue(properties, "groupId")) {
                return document.getProperty("groupId").toString()
            }
        }
        return null
    }


    /**
     * Passes all three values unchanged to the host; openGroup routes here.
     */
    fun onMapSelected(mapId: String, groupId: String, isSVG: Boolean) {
        containerListener?.onMapSelected(mapId, groupId, isSVG);
    }

    /**
     * False when no selection listener is set.
     */
    override fun isSelectionMode(): Boolean {
        return selectionListener?.isSelectionEnabled() ?: false
    }

    /**
     * Tablets and phones outside the area session can always select; phones in it defer to the
     * selection listener, which must then be set.
     */
    override fun canSelectTickets(): Boolean {
        if (isTablet) {
            return true
        }
        if (SessionManager.getInstance().getArea() == "area") {
            return selectionListener?.isSelectionEnabled()!!
        }
        return true
    }

    /**
     * Only phones in the area session get the listener's list; every other caller gets a new empty
     * list.
     */
    override fun getSelectedTickets(): List<String> {
        if (!isTablet && SessionManager.getInstance().getArea() == "area") {
            return selectionListener?.getSelectedTickets()!!
        }
        return ArrayList()
    }

    /**
     * Does nothing unless the layout has the audit strip. Membership in the listener's selection
     * decides the direction. A selected ticket is unflagged, deselected, removed from the strip
     * and announced with a removal toast. An unselected ticket is flagged, selected, appended with
     * the strip scrolled to its end, and announced with an added toast. Tapping the same ticket
     * twice therefore adds it and then removes it.
     */
    override fun toggleTicketSelection(ticketId: String) {
        if (view?.findViewById<View>(R.id.fragment_tickets_container_selectedTicketToAudit_recyclerView) != null) {
            val selectedTickets = selectionListener?.getSelectedTickets()!!
            if (selectedTickets.contains(ticketId)) {
                getTicketListFragment()?.updateTicketFlag(ticketId, false)
                selectionListener?.onTicketDeselected(ticketId)
                (selectedTicketToAuditRecyclerView.adapter as TicketToAuditAdapter).removeTicket(ticketId)
                Toast.makeText(activity, activity!!.getString(R.string.m_inf_tkt_remv), Toast.LENGTH_SHORT).show()
            } else {
                getTicketListFragment()?.updateTicketFlag(ticketId, true)
                selectionListener?.onTicketSelected(ticketId)
                (selectedTicketToAuditRecyclerView.adapter as TicketToAuditAdapter).addTicket(ticketId)
                selectedTicketToAuditRecyclerView.scrollToPosition((selectedTicketToAuditRecyclerView.adapter as TicketToAuditAdapter).getTicketCount() - 1)
                Toast.makeText(activity, activity!!.getString(R.string.m_inf_tkt_aded), Toast.LENGTH_SHORT).show()
            }
        }
    }

     /**
      * Dispatches header and strip taps by view id; an id without a branch is ignored.
      */
     override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_tickets_container_switchToNextAddedMapForAreaAudit_imageView ->
                switchToNextAddedMap();

            R.id.fragment_ticketsAndMap_imageView_slide ->
                containerListener?.onSlideClicked(true)

            R.id.fragment_tickets_header_ImageView_sortBy ->{
                val dialog : SortFilterDialog2 =
                    SortFilterDialog2()
                // Date options are hidden in every map mode and shown only for the list.
                dialog.setHideDates(if (viewMode == ViewMode.getListView()) false else true)

                dialog.show3(activity as Activity, ticketFilter as TicketFilter, this.sortOption as TicketSort,object: SortFilterDialog2.TicketSortFilterListener{

                    // Nothing is stored when the dialog returns settings that match the current
                    // ones; the sort icon is recomputed in both cases.
                    override fun onFilterChanged(sortOption: TicketSort, ticketFilter: TicketFilter) {

                        if(!TicketFilterSortService.INSTANCE.matchesFilterAndSort(currentFilter() as TicketFilter, ticketFilter, getSort() as TicketSort, sortOption, AppHelper.getInstanceLazy().isTablet(context!!))){
                            // Both flags are read before the new filter replaces the current one:
                            // isQuerybased from the dialog's filter, and isFilteredByTag from
                            // whether the current filter already holds the same tags.
                            val isQuerybased = ticketFilter.isQueryBased

                            val isFilteredByTag: Boolean = currentFilter()?.hasSameTags( ticketFilter.tags ) as Boolean

                            // The fragment keeps the clone() results rather than the objects the
                            // dialog handed over.
                            setSort( sortOption.clone() as TicketSort )

                            setTicketFilter( ticketFilter.clone() as TicketFilter)

                            // Branch order matters. A query-based filter drops its tags and both
                            // flags. Unchanged tags only rerun the selection task and refresh. A
                            // tag-filtered result reapplies its tags, or clears them when none are
                            // left. Anything else reruns the selection task and refreshes.
                            if(isQuerybased){
                                currentFilter()?.clearTagFilter() // clean up filter
                                applyFilter(currentFilter()!!)
                                currentFilter()?.isFilteredByTag = false
                                currentFilter()?.isQueryBased = false
                            }
                            else if(isFilteredByTag){

                                val sortAndFilterTask= TicketFilterSortService.INSTANCE.onSelected
                                if (sortAndFilterTask != null) {
                                    sortAndFilterTask.invoke( currentFilter()!! );

                                }
                                updateFragments()
                                refreshCurrentFragment()

                            }else if(currentFilter()?.isFilteredByTag!!){

                                if(currentFilter()?.tags!!.isEmpty()){
                                    currentFilter()?.clearTagFilter() // clean up filter
                                    applyFilter(currentFilter()!!);
                                    currentFilter()?.isFilteredByTag = false
                                }else {
                                    applyFilter(currentFilter()!!);
                                }

                            }else{
                                val sortAndFilterTask= TicketFilterSortService.INSTANCE.onSelected
                                if (sortAndFilterTask != null) {
                                    sortAndFilterTask.invoke( currentFilter()!! );
                                }
                                updateFragments()
                                refreshCurrentFragment()
                            }


                            (selectedTagRecycler?.adapter as EDSelectedTagAdapter).updateTags(currentFilter()?.tags!!)

                            if (AppHelper.getInstance().isTablet(activity as Context)) {
                                selectedTagTab?.visibility = if (currentFilter()?.tags!!.size > 0) View.VISIBLE else View.GONE
                            } else {
                                selectedTagView?.visibility = if (currentFilter()?.tags!!.size > 0) View.VISIBLE else View.GONE
                            }



                        }


                        // Same icon rule as in setupSelectedTags: plain only when filter and sort
                        // equal the defaults.
                        val v = sortByImageView
                        if (v != null) {
                            v.setImageResource(
                                if (TicketFilterSortService.INSTANCE.matchesFilterAndSort(TicketFilter(), currentFilter() as TicketFilter, getSort() as TicketSort, TicketSort(true, "lastModifiedDate"), AppHelper.getInstanceLazy().isTablet( activity as Context))) R.drawable.filter_sortby else R.drawable.filter_sortby_hvr
                            )
                        }




                    }

                })
            }

            R.id.fragment_tickets_header_checkBox_switchTo-> toggleSwitchTo()
            // The created, started and completed boxes act as one choice: checking one unchecks
            // the other two and sets status to its word, and unchecking clears status. Each branch
            // then runs the selection task, if one is set, flags the children and reloads the
            // visible one.
            R.id.fragment_tickets_header_checkBox_created ->{
                if (createdCheckBox?.isChecked!!) {
                    startedCheckBox?.isChecked= false
                    completedCheckBox?.isChecked= false
                    ticketFilter?.status = "created"
                } else {
                    ticketFilter?.status = null
                }
                val sortAndFilterTask= TicketFilterSortService.INSTANCE.onSelected
                if (sortAndFilterTask != null) {
                    sortAndFilterTask.invoke( ticketFilter!! );

                }
                updateFragments()
                refreshCurrentFragment()

            }

            R.id.fragment_tickets_header_checkBox_started ->{
                if (startedCheckBox?.isChecked!!) {
                    createdCheckBox?.isChecked= false
                    completedCheckBox?.isChecked= false
                    ticketFilter?.status = "started"
                } else {
                    ticketFilter?.status = null
                }

                val sortAndFilterTask= TicketFilterSortService.INSTANCE.onSelected
                if (sortAndFilterTask != null) {
                    sortAndFilterTask.invoke( ticketFilter!! );

                }
                updateFragments()
                refreshCurrentFragment()
            }
            R.id.fragment_tickets_header_checkBox_completed ->{

                if (completedCheckBox?.isChecked!!) {
                    createdCheckBox?.isChecked= false
                    startedCheckBox?.isChecked= false
                    ticketFilter?.status = "completed"
                } else {
                    ticketFilter?.status = null
                }

                val sortAndFilterTask= TicketFilterSortService.INSTANCE.onSelected
                if (sortAndFilterTask != null) {
                    sortAndFilterTask.invoke( ticketFilter!! );

                }
                updateFragments()
                refreshCurrentFragment()
            }

            // Archived is independent of the status choice; the box state is copied into the
            // filter.
            R.id.fragment_tickets_header_checkBox_archived ->{

                if( ticketFilter != null ) {
                    ticketFilter?.isArchived = archivedCheckBox?.isChecked!!
                }
                val sortAndFilterTask= TicketFilterSortService.INSTANCE.onSelected
                if (sortAndFilterTask != null) {
                    sortAndFilterTask.invoke( ticketFilter!! );

                }
                updateFragments()
                refreshCurrentFragment()

            }

            // Started from the host activity, so the search result is delivered to the activity
            // rather than to this fragment.
            R.id.fragment_tickets_header_search_imageView ->{
                containerListener?.onSearchOpened()
                val intent = Intent(
                    activity,
                    EDTicketSearchActivity::class.java
                )
                activity!!.startActivityForResult(intent, 100)
                activity!!.overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                );
            }

            R.id.fragment_tickets_header_print_imageView ->{
                // Printing requires sync to be ready; otherwise an alert with the network message
                // is shown.
                if (!SessionManager.getInstance().isSyncReady()) {
                    AlertDialogHelper.get().showDialog(
                        activity,
                        false,
                        null,
                        resources.getString(R.string.m_lbl_pjt_titl),
                        resources.getString(R.string.exp_net_chk),
                        resources.getString(R.string.m_btn_ok),
                        null,
                        null,
                        null
                    )
                } else {
                    // Ids are queried with the current sort and filter; an empty result shows the
                    // no-documents alert instead.
                    val  ticketList = DocumentRepository.getInstance().getTicketIds(sortOption as TicketSort, ticketFilter as TicketFilter)!!
                   if (ticketList.size == 0) {
                        AlertDialogHelper.get().showDialog(
                            activity,
                            false,
                            null,
                            resources.getString(R.string.m_lbl_pjt_titl),
                            resources.getString(R.string.exp_no_docs),
                            resources.getString(R.string.m_btn_ok),
                            null,
                            null,
                            null
                        )
                    }else{
                      // an unfiltered print asks before exporting all tickets
                      if(ticketFilter!!.mapId != null ||  ticketFilter!!.groupId != null || !ticketFilter!!.matches(TicketFilter(), AppHelper.getInstance().isTablet(activity as Context))) {
                          sortTicketList(ticketList)
                      }else{
                          // The dialog cannot be cancelled, so only its cancel and export-all
                          // texts close it; export-all prints the same list that a filtered print
                          // would.
                          val dialog = Dialog(activity as Activity)
                          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                          val view =  LayoutInflater.from(activity).inflate(R.layout.bulk_ticket_print_alert_dialog, null);
                          dialog.setContentView(view);
                          dialog.setCancelable(false);
                          dialog.show();
                          dialog.findViewById<TextView>(R.id.bulk_ticket_print_alert_dialog_title1_textView).typeface = Typeface.createFromAsset(view.context.assets, "Roboto-Regular.ttf");
                          dialog.findViewById<TextView>(R.id.bulk_ticket_print_alert_dialog_title2_textView).typeface = Typeface.createFromAsset(view.context.assets, "Roboto-Regular.ttf");

                          dialog.findViewById<TextView>(R.id.bulk_ticket_print_alert_dialog_cancel_textView).setOnClickListener { dialog.dismiss() }
                          dialog.findViewById<TextView>(R.id.bulk_ticket_print_alert_dialog_exportAllTickets_textView).setOnClickListener {
                              dialog.dismiss()
                              sortTicketList(ticketList)
                          }

                           }
                    }
                }
            }
        }
    }

    /**
     * Checks sync again, so calls through sortTickets get the same alert, then starts the print
     * presenter for the ticket kind with the given tickets, sort name and order.
     */
    fun onPrintRequested(
        ticketsForPrint: Any,
        sortBy: String,
        orderBy: String, actionCode: Int
    ) {
        if (!SessionManager.getInstance().isSyncReady()) {
            AlertDialogHelper.get().showDialog(
                activity,
                false,
                null,
                resources.getString(R.string.m_lbl_pjt_titl),
                resources.getString(R.string.exp_net_chk),
                resources.getString(R.string.m_btn_ok),
                null,
                null,
                null
            )
        } else {
            val printDialogPresenter = PrintDialogPresenter()
            printDialogPresenter.startWithMessage(
                activity as Activity,
                "ticket",
                ticketsForPrint,
                sortBy,
                orderBy
            )
        }
    }
    /**
     * Maps the sort field to its print name and the descending flag to desc or asc. Example:
     * sorting by title, descending, prints with title-sort and desc, and an unknown field falls
     * back to last-modified. The print option from DocumentRepository is passed as the last
     * argument. A null list prints nothing.
     */
    private fun sortTicketList(ticketList: List<String>?) {
        if(ticketList!= null){
            val sortOrder=DocumentRepository.getInstance().getPrintOption()
            val sortBy = sortOption!!.fieldName

            val sortValName : String
             if (sortBy == "lastModifiedDate") {
                 sortValName = "last-modified"
            } else if (sortBy == "author") {
                sortValName = "author"
            } else if (sortBy == "title") {
                 sortValName = "title-sort"
            } else if (sortBy == "creationDate") {
                 sortValName = "creation-date"
             } else if (sortBy == "dueDate") {
                 sortValName = "due-date"
            } else {
                 sortValName = "last-modified"
            }
            onPrintRequested(ticketList, sortValName, if(sortOption!!.isDescending!!) "desc" else "asc", sortOrder)
        }
    }
    /**
     * Reads the tablet flag first, because the print button and the initial map's label both
     * depend on it. Print is shown only on tablets for projects that do not disable it.
     * loadInitialMap runs after the slide and search buttons are bound because it hides them. The
     * tag strip is bound last, with a horizontal layout, before setupSelectedTags gives it an
     * adapter.
     */
    private fun bindViews(view: View) {
        isTablet = SessionManager.getInstance().isTablet()
        slideImageView = view.findViewById<View>(R.id.fragment_ticketsAndMap_imageView_slide) as ImageView
        createdCheckBox = view.findViewById<View>(R.id.fragment_tickets_header_checkBox_created) as CheckBox
        startedCheckBox = view.findViewById<View>(R.id.fragment_tickets_header_checkBox_started) as CheckBox
        completedCheckBox = view.findViewById<View>(R.id.fragment_tickets_header_checkBox_completed) as CheckBox
        archivedCheckBox = view
            .findViewById<View>(R.id.fragment_tickets_header_checkBox_archived) as CheckBox
        sortByImageView = view
                .findViewById<View>(R.id.fragment_tickets_header_ImageView_sortBy) as ImageView
        switchToCheckBox =
                view.findViewById<View>(R.id.fragment_tickets_header_checkBox_switchTo) as CheckBox
        groupInformationText= view
                .findViewById<View>(R.id.fragment_tickets_header_group_information) as TextView
        searchImageView = view
                .findViewById<View>(R.id.fragment_tickets_header_search_imageView) as ImageView
        printImageView = view
                .findViewById<View>(R.id.fragment_tickets_header_print_imageView) as ImageView
        try {
            printImageView!!.visibility = if (!SessionManager.getInstance().getCurrentProject().isPrintDisabled() && isTablet) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            // print button keeps its layout visibility when the project state can't be read
        }
        (groupInformationText as TextView).typeface = AppUtils.getInstance().getTypeface(context, "Roboto-Medium.ttf")

        slideImageView?.setOnClickListener(this)
        createdCheckBox?.setOnClickListener(this)
        startedCheckBox?.setOnClickListener(this)
        completedCheckBox?.setOnClickListener(this)
        sortByImageView?.setOnClickListener(this)
        switchToCheckBox?.setOnClickListener(this)
        archivedCheckBox?.setOnClickListener(this)
        searchImageView?.setOnClickListener(this)
        printImageView?.setOnClickListener(this)

        loadInitialMap()
        setFilterCheckBoxesVisible(AppHelper.getInstanceLazy().isTablet(activity as Context))

        selectedTagRecycler = view.findViewById<View>(R.id.fragment_tickets_container_selectedTag_recyclerView) as RecyclerView?
        selectedTagView = view.findViewById(R.id.fragment_tickets_container_selectedTag_view)
        selectedTagTab = view.findViewById(R.id.fragment_tickets_container_selectedTag_Tab)
        selectedTagRecycler?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        setupSelectedTags()

    }
    /**
     * Opens ticket detail for a single id or a list, either of which is put as Serializable; any
     * other type fails the cast. The session is marked as coming from the ticket module before the
     * screen starts, with request code 100.
     */
    override fun onTicketListUpdated(ticketIdOrList: Any, position: Int ) {
        SessionManager.getInstance().setFromTicketModule(true)
        val intent = Intent(context, EDTicketModuleTicketDetailActivity::class.java)
        intent.putExtra("TICKET_ID", (if (ticketIdOrList is String) ticketIdOrList else ticketIdOrList as ArrayList<*>) as Serializable)
        intent.putExtra("TICKET_POSITION", position)
        startActivityForResult(intent, 100)
        activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
    /**
     * Opens the audit-module detail for a list of ids, marking the session as not from the ticket
     * module and passing the linked-question flag under the same key that request code 2 checks in
     * its result.
     */
    override fun onTicketListShown(ticketIds: Any, position: Int, isFEAreaAuditQuestionClicked: Boolean) {
        SessionManager.getInstance().setFromTicketModule(false)
        val intent = Intent(context,EDAuditModuleTicketDetailActivity::class.java)
        intent.putExtra("isLinkedTicketOfAuditQuestionClicked",  isFEAreaAuditQuestionClicked)
        intent.putExtra("TICKET_ID", ticketIds as ArrayList<*>)
        intent.putExtra("TICKET_POSITION", position)
        startActivityForResult( intent, 100)
        activity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Leaves opening the detail to the host, after marking the session as not from the ticket
     * module.
     */
    override fun onMarkerTapped(ticketId: String?) {
        SessionManager.getInstance().setFromTicketModule(false)
        containerListener?.showTicketDetail( ticketId )
    }

    /**
     * Shows the audit strip with an adapter over the given tickets, which later selection calls
     * cast to TicketToAuditAdapter. The next-map button gets this click listener only when a
     * resolver is set; otherwise it is made INVISIBLE, which keeps its space. The header shows the
     * stored map name and the group label is cleared.
     */
    fun showSelectedTicketsForAudit(edTicketList: List<TicketRecord>) {
        (view?.findViewById<View>(R.id.fragment_ticket_container_selectedTicketForAudit_layout) as LinearLayout).visibility = View.VISIBLE
        selectedTicketToAuditRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        selectedTicketToAuditRecyclerView.adapter = TicketToAuditAdapter(this, edTicketList)
        if (mapResolver != null) {
            (view?.findViewById<View>(R.id.fragment_tickets_container_switchToNextAddedMapForAreaAudit_imageView) as ImageView).setOnClickListener(this)
        } else {
            (view?.findViewById<View>(R.id.fragment_tickets_container_switchToNextAddedMapForAreaAudit_imageView) as ImageView).visibility = View.INVISIBLE
        }
        (view?.findViewById<View>(R.id.fragment_ticket_container_mapName_textView) as TextView).text = mapName
        setGroupInformation(null)
    }

    /**
     * Filters by the group alone, clearing the map; the label follows the same device and session
     * rule as showMapInfo.
     */
    fun onGroupClicked(group: GroupData ) {
        ticketFilter?.mapId = null
        ticketFilter?.groupId = group.getGroupId()!!
        if( this.isTablet )
        setGroupInformation(group.getGroupName() as String);
        else{
            val groupName = if(SessionManager.getInstance().getArea().equals("area", true)){
                null
            }else{
                group.getGroupName() as String;
            }
            setGroupInformation(groupName);

        }
        // For a geo group the geo map is shown. When the map is ready and holds a selected ticket,
        // that ticket is selected once, then the selected id, selection, map id and markers are
        // cleared. A ready map without one is cleared and reset. The tile reference is dropped
        // when the tile map was the visible child.
        if (group.getGroupId().contains("EDGeomapGroupID") ) {
            getTicketListFragment()?.refreshPending = true;
            showGeoMap()
            if (getGeoMapFragment()?.getMap() != null && getGeoMapFragment()?.getSelectedTicketId() != null) {
                getGeoMapFragment()?.selectTicket(getGeoMapFragment()?.getSelectedTicketId().toString(), -1, false)
                getGeoMapFragment()?.setSelectedTicketId(null)
                getGeoMapFragment()?.clearSelection()
                getGeoMapFragment()?.setMapId(null)
                getGeoMapFragment()?.clearMarkers()
            } else {
                if (getGeoMapFragment()?.getMap() != null) {
                    getGeoMapFragment()?.clearSelection()
                    getGeoMapFragment()?.setMapId(null)
                    getGeoMapFragment()?.clearMarkers()
                    getGeoMapFragment()?.resetMap()
                }
            }
            if (this.viewMode == ViewMode.getMapView()) {
                tileViewFragment = null
            }
            this.viewMode = ViewMode.getGeoMapView()

        } else {
            // Any other group shows the list, forgets the tile and SVG instances, reloads the list
            // and moves the tour to its map-selection step.
            setSwitchCheckedAndVisible(true)
            if(this.viewMode != ViewMode.getListView()){
                this.showTicketList();
            }
            if(getTileViewFragment() != null){
                tileViewFragment= null;
            }
            if(getSvgMapFragment() != null){
                svgMapFragment= null;
            }
            getTicketListFragment()?.reloadTickets();
            this.viewMode = ViewMode.getListView()

            onTourStep(OnboardingHelper.TourType.MAP_SELECTION_TOUR);
        }
    }
    /**
     * Opens the map of a ticket chosen elsewhere. The filter is replaced by one that keeps only
     * the group and map, so tags, status and other criteria are dropped, the tag strip follows the
     * new filter and the sort icon is reset. The archived setting then follows the ticket, shown
     * by the tablet checkbox or, on phones, by the highlighted sort icon.
     */
    fun showTicketOnMap(selectedTicketId: String, searchMapId: String){
        // The map fragments compare this value with a tapped marker's ticket id.
        setCurrentMapId(selectedTicketId);
        // The ticket counts as archived when its archived property holds a value (the archiving
        // date), as TicketRepository.isArchived reads it.
        val archivedFlag = AppConfig.getInstance().databaseManager.database.getDocument(selectedTicketId).getProperty("archived") != null
        this.updateFragments();
         val newFilter = TicketFilter();
         newFilter.groupId = ticketFilter?.groupId
         newFilter.mapId = ticketFilter?.mapId
         ticketFilter = newFilter
         (selectedTagRecycler?.adapter as EDSelectedTagAdapter).updateTags(ticketFilter?.tags!!)

         if (AppHelper.getInstance().isTablet(activity as Context)) {
            if (ticketFilter?.tags!!.size > 0 ) {
                selectedTagTab?.visibility = View.VISIBLE
            } else {
                selectedTagTab?.visibility = View.GONE
            }
        } else {
            if (ticketFilter?.tags!!.size > 0 ) {
                selectedTagView?.visibility = View.VISIBLE
            } else {
                selectedTagView?.visibility = View.GONE
            }
        }
         sortByImageView?.setImageResource(R.drawable.filter_sortby)

        ticketFilter?.isArchived = archivedFlag
        if(AppHelper.getInstance().isTablet(activity as Context))
            archivedCheckBox?.isChecked = archivedFlag
        else{
            if(archivedFlag)
                sortByImageView?.setImageResource(R.drawable.filter_sortby_hvr)
            else{
                sortByImageView?.setImageResource(R.drawable.filter_sortby)
            }
        }
        val groupName: String?

        if(searchMapId == "EDGeomapMapID"){
             // Only an exact match with the geo id takes this path, unlike the substring test in
             // onGroupClicked.
             ticketFilter?.mapId = null
             ticketFilter?.groupId = "EDGeomapGroupID";
            if( this.isTablet )
                setGroupInformation(resources.getString( R.string.m_lbl_geomap ))
            else{
                if(SessionManager.getInstance().getArea().equals("area", true)){
                    groupName=  null
                }
                else{
                    groupName=resources.getString( R.string.m_lbl_geomap )
                }
                setGroupInformation(groupName);

            }
            // The geo fragment gets the ticket id before it initializes or reloads, and
            // selectTicket runs afterwards, followed by clearing that id.
            this.removeCurrentMapFragment();
            this.showGeoMap();
             getGeoMapFragment()?.setSelectedTicketId(selectedTicketId);
            if(getGeoMapFragment()?.isMapUninitialized() as Boolean){
                getGeoMapFragment()?.initializeMap();
            }else {
                getGeoMapFragment()?.reloadTickets();
            }
             viewMode = ViewMode.getGeoMapView();
             getGeoMapFragment()?.selectTicket(getGeoMapFragment()?.getSelectedTicketId().toString(), -1,false);
             getGeoMapFragment()?.setSelectedTicketId(null);
        } else {
            // Other maps are read from the database for their name and isSVG flag, then opened
            // through onMapClicked, which sets the filter's mapId.
            val mapDocRev =  AppConfig.getInstance().databaseManager.database.getDocument(searchMapId);
             val mapName= mapDocRev.getProperty("name").toString()
             val    mapData= MapData(searchMapId,mapName);
            setMapIdAndName(searchMapId,mapName);
            // svg maps and tile maps keep the selected ticket in different fragments
            val isSVGChecked = mapDocRev.currentRevision.properties!!.containsKey("isSVG") &&
                    mapDocRev.currentRevision.properties!!.get("isSVG") as Boolean
            if(isSVGChecked){
                mapData.setSvg(true);
                getSvgMapFragment()?.setSelectedTicketId(selectedTicketId);
            }else{
                getTileViewFragment()?.setSelectedTicketId(selectedTicketId);
            }
            this.onMapClicked(mapData);
        }
    }

    /**
     * Called for request code 3. hadTags is captured before resetSortAndFilter replaces the
     * filter; only when it is true are the tag strip refreshed and the list reloaded. The archived
     * setting follows the result. The host learns the map id and hadTags through
     * onMapModeSelected, except when the ticket's SVG or tile map is already loaded; in that case
     * this fragment shows that map, reloads it and selects the ticket itself.
     */
    private fun showSelectedTicketsForAudit(ticketId: String, mapId: String, isArchived: Boolean) {
        setSwitchCheckedAndVisible(false)
        updateFragments()
        val hadTags: Boolean = ticketFilter?.tags?.isNotEmpty() as Boolean
        resetSortAndFilter()
        if (hadTags) {
            (selectedTagRecycler?.adapter as EDSelectedTagAdapter).updateTags(ticketFilter?.tags!!)
            if (AppHelper.getInstance().isTablet(activity as Context)) {
                if (ticketFilter?.tags!!.size > 0) {
                    selectedTagTab?.visibility = View.VISIBLE
                } else {
                    selectedTagTab?.visibility = View.GONE
                }
            } else {
                if (ticketFilter?.tags!!.size > 0) {
                    selectedTagView?.visibility = View.VISIBLE
                } else {
                    selectedTagView?.visibility = View.GONE
                }
            }
            getTicketListFragment()?.reloadTickets()
        }
        ticketFilter?.isArchived = isArchived
        if (AppHelper.getInstance().isTablet(activity as Context)) {
            archivedCheckBox?.isChecked = isArchived
        } else {
            sortByImageView?.setImageResource(if (isArchived) R.drawable.filter_sortby_hvr else R.drawable.filter_sortby)
        }
        // On the geo path the ticket is selected immediately only when the map was already
        // initialized; otherwise the id stays set on the fragment before initializeMap.
        if (mapId == "EDGeomapMapID") {
            getGeoMapFragment()?.clearSelection()
            ticketFilter?.groupId = "EDGeomapGroupID"
            if (this.isTablet) {
                setGroupInformation(resources.getString(R.string.m_lbl_geomap))
            } else {
                setGroupInformation(if (SessionManager.getInstance().getArea().equals("area", true)) null else resources.getString(R.string.m_lbl_geomap))
            }
            removeCurrentMapFragment()
            showGeoMap()
            getGeoMapFragment()?.setSelectedTicketId(ticketId)
            if (getGeoMapFragment()?.isMapUninitialized() as Boolean) {
                getGeoMapFragment()?.initializeMap()
            } else {
                getGeoMapFragment()?.reloadTickets()
                getGeoMapFragment()?.selectTicket(getGeoMapFragment()?.getSelectedTicketId().toString(), -1, false)
                getGeoMapFragment()?.setSelectedTicketId(null)
            }
            containerListener?.onMapModeSelected("EDGeomapMapID", hadTags)
            viewMode = ViewMode.getGeoMapView()
        } else if (DocumentRepository.getInstance().isSvgMap(mapId)) {
            // A fragment with no map id or a different one counts as another map: the ticket is
            // stored on the fragment and the host is notified, and viewMode is set without showing
            // any fragment here.
            var isOtherMap = true
            if (getSvgMapFragment()?.getMapId() != null) {
                if (getSvgMapFragment()?.getMapId() == mapId) {
                    isOtherMap = false
                }
            }
            if (isOtherMap) {
                getSvgMapFragment()?.setSelectedTicketId(ticketId)
                containerListener?.onMapModeSelected(mapId, hadTags)
            } else {
                updateFilterMapId(mapId)
                showFragment(getSvgMapFragment()!!, ViewMode.getSvgMapView())
                getSvgMapFragment()?.reloadTickets()
                getSvgMapFragment()?.selectTicket(ticketId, -1, false)
            }
            viewMode = ViewMode.getSvgMapView()
        } else {
            var isOtherMap = true
            if (getTileViewFragment()?.getMapId() != null) {
                if (getTileViewFragment()?.getMapId() == mapId) {
                    isOtherMap = false
                }
            }
            if (isOtherMap) {
                getTileViewFragment()?.setSelectedTicketId(ticketId)
                containerListener?.onMapModeSelected(mapId, hadTags)
            } else {
                updateFilterMapId(mapId)
                showFragment(getTileViewFragment()!!, ViewMode.getMapView())
                getTileViewFragment()?.reloadTickets()
                getTileViewFragment()?.selectTicket(ticketId, -1, false)
            }
            viewMode = ViewMode.getMapView()
        }
    }

    /**
     * On phones in the area session, tags are resolved to ticket ids by an asynchronous query
     * whose callback stores them in the filter and then refreshes, so the refresh waits for the
     * result; without tags the refresh happens at once. On all other devices and sessions the
     * clear task runs with the filter first. Strip visibility then follows the field's tags, and
     * every call here passes that same filter object.
     */
    private fun applyFilter(filter: TicketFilter) {
        if (!isTablet && SessionManager.getInstance().getArea() == "area") {
            if (filter.tags.isEmpty()) {
                updateFragments()
                refreshCurrentFragment()
            } else {
                DocumentRepository.getInstance().queryTicketsByTags(filter.tags) { ticketIds ->
                    filter.ticketIds = ticketIds
                    updateFragments()
                    refreshCurrentFragment()
                }
            }
        } else {
            val tagFilterTask = TicketFilterSortService.INSTANCE.onCleared
            if (tagFilterTask != null) {
                tagFilterTask.invoke(filter)
            }
            // the task only recounts the left panel; the shown tickets follow the filter too
            updateFragments()
            refreshCurrentFragment()
        }
        if (AppHelper.getInstance().isTablet(activity as Context)) {
            if (ticketFilter?.tags!!.size > 0) {
                selectedTagTab?.visibility = View.VISIBLE
            } else {
                selectedTagTab?.visibility = View.GONE
            }
        } else {
            if (ticketFilter?.tags!!.size > 0) {
                selectedTagView?.visibility = View.VISIBLE
            } else {
                selectedTagView?.visibility = View.GONE
            }
        }
    }

    /**
     * Replaces the filter's map and group id lists; onFilterCleared passes two empty lists.
     */
    fun applyMapAndGroupFilter(mapIds: ArrayList<String>, groupIds: ArrayList<String>) {
        ticketFilter?.groupIds = groupIds
        ticketFilter?.mapIds = mapIds
        updateFragments()
        refreshCurrentFragment()
    }

    fun setSort(sort: TicketSort?) {
        sortOption = sort
    }

    /**
     * The collaborators are read when each event fires, so a listener set later takes effect from
     * the next event.
     */
    fun setMapResolver(m: MapResolver ) {
        mapResolver = m
    }

    fun setSelectionListener(r: SelectionListener) {
        selectionListener = r
    }

    override fun onTourStep(tourScreenName: OnboardingHelper.TourType){
        containerListener?.showTour( tourScreenName );
    }

    fun setContainerListener( q: ContainerListener ) {
        containerListener = q
    }

    /**
     * Adds the fragment once under its mode name, hides the child named by the current viewMode,
     * then shows the fragment, each step in its own commit; the commits run in the order they were
     * made. Because the hide depends on viewMode, callers must update viewMode only after this
     * call. When the fragment is already the current child, it is hidden and shown again, and ends
     * visible.
     */
    private fun showFragment( fragment: Fragment,name: String) {

        if (!fragment.isAdded) {
            val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.tickets_container_framelayout, fragment, name)
                fragmentTransaction.commit()
        }
        // the fragment of the current view mode is hidden before the new one is shown
        if(viewMode == ViewMode.getListView()){
            val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.hide(getTicketListFragment()!!)
            fragmentTransaction.commit()
        }else if(viewMode == ViewMode.getMapView()){
            val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.hide(getTileViewFragment()!!)
            fragmentTransaction.commit()
        }else if(viewMode == ViewMode.getGeoMapView()){
            val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.hide(getGeoMapFragment()!!)
            fragmentTransaction.commit()
        }
         else if(viewMode == ViewMode.getSvgMapView()){
                val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction.hide(getSvgMapFragment()!!)
                fragmentTransaction.commit()
            }

        val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.show(fragment)
        fragmentTransaction.commit()
    }

    /**
     * Dispatches results by request code and ignores codes without a branch. Codes 1, 2 and 8 need
     * data with a ticket extra and throw without it; code 3 skips a null intent.
     */
    fun handleActivityResult( requestCode: Int, data: Intent?) {
        when (requestCode) {
            3 -> {
                   if (data != null) {
                    val ticketId = data.extras!!.getString("ticket")
                    val isArchiveFilterOn = data.extras!!.getBoolean("archived")
                    val filteredmapId = data.extras!!.getString("mapID")
                    showSelectedTicketsForAudit(ticketId!!, filteredmapId!!, isArchiveFilterOn)

                }
            }
            // isArchived holds whether the ticket matches the current filter. Only on a match is
            // the ticket refreshed, every child flagged and the ticket added to the visible map;
            // list mode relies on the flag alone.
            1 -> run {
                   val ticketId = data!!.extras!!.getString("ticket")
                   val tt = TicketRef(ticketId!!);
                   val isArchived = tt.matchesFilter( ticketFilter!! );
                   if(isArchived) {
                        tt.refresh();
                         updateFragments();

                        if(viewMode == ViewMode.getMapView()){
                            getTileViewFragment()?.addTicket(tt);
                        }
                        else if(viewMode == ViewMode.getSvgMapView()){
                            getSvgMapFragment()?.addTicket(tt);
                        }
                        else if(viewMode == ViewMode.getGeoMapView()){
                            getGeoMapFragment()?.addTicket(tt);
                        }
                         // true checks the ticket's map in the left panel (the listener's isSVG is its check flag).
                         containerListener?.onMapSelected(tt.getMapId(),tt.getGroupId(), true);

                   }
                   // Runs whether or not the ticket matched; selectTicketToAudit itself acts only
                   // on phones in the area session, and the tour then advances to its
                   // marker-selection step.
                   val ticketIdHexColorPair = tt.getTicketId() as String
                  selectTicketToAudit( ticketIdHexColorPair );
                  onTourStep(OnboardingHelper.TourType.MAP_MARKER_SELECTION_TOUR);

            }
            // Unlike code 1, the ticket is refreshed before matching, so the match uses its
            // returned state. The selection task reruns, and on phones in the area session the
            // audit strip entry is updated when the strip has an adapter.
            2 -> {
                   val ticketId = data!!.extras!!.getString("ticket")
                   val tt = TicketRef(ticketId!!);
                   tt.refresh()
                   val isArchived = tt.matchesFilter( ticketFilter!! );

                   val sortAndFilterTask= TicketFilterSortService.INSTANCE.onSelected
                   if (sortAndFilterTask != null) {
                       sortAndFilterTask.invoke( ticketFilter!! )

                   }
                  if(!isTablet){
                            if (SessionManager.getInstance().getArea().equals("area", true)) {
                              if ( (selectedTicketToAuditRecyclerView).adapter != null) {
                                (selectedTicketToAuditRecyclerView.adapter as TicketToAuditAdapter).updateTicket(ticketId)
                             }
                           }
                           }
                // For a linked audit question only a bare Update-Ticket broadcast is sent, and the
                // visible child is not updated.
                if(data.extras!!.containsKey("isLinkedTicketOfAuditQuestionClicked")) {
                    if(data.extras!!.getBoolean("isLinkedTicketOfAuditQuestionClicked")) {
                        val intent = Intent("Update-Ticket")
                         LocalBroadcastManager.getInstance(activity as Activity).sendBroadcast(intent)
                         return
                    }
                }

                // The list reloads entirely, while the map modes update only this ticket, passing
                // its match result.
                if(viewMode == ViewMode.getListView()){
                    getTicketListFragment()?.refreshPending = true
                    getTicketListFragment()?.reloadTickets()
                }else if(viewMode == ViewMode.getMapView()){
                    getTileViewFragment()?.updateTicket(tt, isArchived)
                }else if(viewMode == ViewMode.getGeoMapView()){
                    getGeoMapFragment()?.updateTicket(tt, isArchived)
                }
                else if(viewMode == ViewMode.getSvgMapView()){
                    getSvgMapFragment()?.updateTicket(tt, isArchived)
                }
                // The broadcast carries the visible map's ticket ids, or the list's ticket names
                // in list mode; the cast to ArrayList throws if the child returns anything else,
                // null included.
                val ticketIdHexColorPair = if(viewMode == ViewMode.getMapView()){
                    getTileViewFragment()?.getTicketIds()

                } else if(viewMode == ViewMode.getGeoMapView()){
                    getGeoMapFragment()?.getTicketIds()
                }
                else if(viewMode == ViewMode.getSvgMapView()){
                    getSvgMapFragment()?.getTicketIds()
                }else{
                    getTicketListFragment()?.getTicketNames()

                }
                val intent = Intent("Update-Ticket")
                intent.putStringArrayListExtra("TICKETS", ticketIdHexColorPair as ArrayList<String>)
                LocalBroadcastManager.getInstance(activity as Activity).sendBroadcast(intent)
            }
            // Flags every child and reloads the visible one; this code reads no result data.
            4 -> run {

                updateFragments();
                this.refreshCurrentFragment()
            }
            // a ticket picked in the search is shown on its map
            8 -> TicketRef(data!!.extras!!.getString("ticket")!!).let { showTicketOnMap(it.documentId, it.mapId) }
        }
    }


    // the ticket list's listener names for the handlers above
    override fun onTicketOpened(tag: String?) = toggleTicketSelection(tag!!)
    /**
     * The print path receives the count as its action code.
     */
    override fun sortTickets(filter: Any, sortBy: String, sortOrder: String, count: Int) = onPrintRequested(filter, sortBy, sortOrder, count)
    /**
     * Both strings must be non-null; geofenceAdded is passed on as the isSVG argument.
     */
    override fun openGroup(tag: String?, key: String?, geofenceAdded: Boolean) = onMapSelected(tag!!, key!!, geofenceAdded)
    // the left panel's listener names
    override fun onMapGroupClicked(groupData: GroupData, isClickedOnArrow: Boolean) = onGroupClicked(groupData)
    /**
     * The subgroup is passed where MapData is expected, so it is opened as a map through
     * onMapClicked.
     */
    override fun onMapSubGroupClicked(subGroup: SubGroup, isClickedOnArrow: Boolean) = onMapClicked(subGroup)
    // the panel passes the selected groups' map ids first
    override fun onGroupsSelected(selectedGroupNames: ArrayList<String>, selectedGroupIds: ArrayList<String>) = applyMapAndGroupFilter(selectedGroupNames, selectedGroupIds)
    override fun onTourSelected(tour: OnboardingHelper.TourType) = onTourStep(tour)
    override fun getTicketFilter(): TicketFilter = getFilter()
    /**
     * Clears both id lists through the same path that group selection uses.
     */
    override fun onFilterCleared() = applyMapAndGroupFilter(ArrayList(), ArrayList())
}
