/*
 * Shows the audit map picker as two tabs in a pager: a grouped map search and an alphabetic map
 * search. When the view is first built with no map groups yet, it shows a progress dialog and
 * starts TicketMapLoader on a background thread. The loader reports back through onLoaded, which
 * switches to the UI thread, stores the groups, adds the geomap entry and flags selected maps,
 * then refreshes both tabs. toggleMapSelection keeps each map's isMapSelected flag in step with
 * the shared selectedMaps list. Filter and keyboard calls go to whichever tab is current: index 0
 * is grouped and any other index is alphabetic.
 */
package unnamed

import android.app.ProgressDialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.couchbase.lite.CouchbaseLiteException
import com.dradenia.customviews.CustomViewPager
import com.dradenia.edcontrols.R
import com.dradenia.model.audits.EDAuditMap
import com.dradenia.model.ticket.EDMapGroup
import com.dradenia.model.ticket.EDMapSubGroup
import com.google.android.material.tabs.TabLayout

class AuditAllMapsFragment : Fragment(), TabLayout.OnTabSelectedListener, LoadCallback {
    /**
     * Assigned in bindViews, so it is null until onCreateView runs; mapMode, filterOption and
     * setFilterOption throw if called before then.
     */
    var viewHolder: ViewHolder? = null
    /**
     * Created on first use by the groupedFragment getter, so the pager and the load callbacks
     * share one instance.
     */
    private var groupedMapsFragment: GroupSearchFragment? = null
    private var alphabeticMapsFragment: AuditMapSearchFragment? = null
    var progressDialog: ProgressDialog? = null
    /**
     * An empty list means the groups are not loaded yet; bindViews and loadMapGroupsIfEmpty both
     * test this, and onLoaded replaces it only with a non-empty result.
     */
    var mapGroups: List<EDMapGroup> = ArrayList()
    /**
     * Must be assigned before onLoaded or toggleMapSelection runs, because both dereference it
     * with !!.
     */
    var selectedMaps: ArrayList<EDAuditMap>? = null
    private val alphabeticFragment: AuditMapSearchFragment
        get() {
            if (alphabeticMapsFragment == null) {
                alphabeticMapsFragment = AuditMapSearchFragment()
            }
            return alphabeticMapsFragment!!
        }
    private val groupedFragment: GroupSearchFragment
        get() {
            if (groupedMapsFragment == null) {
                groupedMapsFragment = GroupSearchFragment()
            }
            return groupedMapsFragment!!
        }
    /**
     * The pager index follows the order setupTabs adds pages: 0 is the grouped tab and 1 is the
     * alphabetic tab.
     */
    val mapMode: Int
        get() = viewHolder!!.viewPager.currentItem as Int
    val filterOption: Int
        get() = if (mapMode == 0) {
            groupedFragment.getFilterMode()
        } else {
            alphabeticFragment.getFilterMode()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.audit_all_maps, null)
        bindViews(view)
        return view
    }

    /**
     * The holder is built first because setupTabs reads it. The dialog is shown under the same
     * empty-groups test that starts the load, so it is only shown when a load will dismiss it.
     */
    private fun bindViews(view: View) {
        viewHolder = ViewHolder(view)
        if (mapGroups.isEmpty()) {
            showProgressDialog()
        }
        loadMapGroupsIfEmpty()
        setupTabs()
    }

    private fun showProgressDialog() {
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setMessage(resources.getText(R.string.m_ldng_lding))
        progressDialog!!.show()
    }

    /**
     * Adds one placeholder entry carrying the geomap map id to the geomap group, and only while
     * that group has no entries, so it can be picked like any other map.
     */
    private fun addGeomapSubGroup() {
        for (group in mapGroups) {
            if (StringHelper.equals(group!!.edGroupID, "EDGeomapGroupID", true) && group.listEDMapSubGroup.isEmpty()) {
                val geomapSubGroup = EDMapSubGroup()
                geomapSubGroup.edMapName = resources.getString(R.string.m_lbl_geomap)
                geomapSubGroup.edMapId = "EDGeomapMapID"
                group.listEDMapSubGroup.add(geomapSubGroup)
            }
        }
    }

    fun loadMapGroupsIfEmpty() {
        if (mapGroups.isEmpty()) {
            // The load runs off the UI thread; its result returns through onLoaded.
            object : Thread() {
                override fun run() {
                    loadMaps()
                }
            }.start()
        }
    }

    /**
     * Each flag is cleared first, then set if any entry in selectedMaps has a matching id. For
     * example, with selected ids {A} and entries A and B, A becomes true and B false.
     */
    private fun markSelectedMaps() {
        for (mapGroup in mapGroups) {
            for (edMap in mapGroup!!.listEDMapSubGroup!!) {
                edMap!!.isMapSelected = false
                for (edAuditMap in selectedMaps!!) {
                    if (StringHelper.equals(edAuditMap!!.mapId, edMap.edMapId, true)) {
                        edMap.isMapSelected = true
                    }
                }
            }
        }
    }

    private fun setupTabs() {
        val pagerAdapter = TabPagerAdapter(activity!!.getSupportFragmentManager())
        pagerAdapter.addFragment(groupedFragment, resources.getString(R.string.m_lbl_grouped))
        pagerAdapter.addFragment(alphabeticFragment, resources.getString(R.string.m_lbl_alphabetic))
        viewHolder!!.viewPager.adapter = pagerAdapter
        val layout = viewHolder!!.tabLayout
        layout.setupWithViewPager(viewHolder!!.viewPager)
        // Registering this fragment lets onTabSelected refresh the list of the newly shown tab.
        viewHolder!!.tabLayout.setOnTabSelectedListener(this)
    }

    fun onFilterDialogDismissed() {
        if (mapMode == 0) {
            groupedFragment.showKeyboard()
        } else {
            alphabeticFragment.showKeyboard()
        }
    }

    /**
     * Runs on the loader thread. A CouchbaseLiteException is reported as an empty result, so
     * onLoaded only closes the dialog and keeps the current groups.
     */
    private fun loadMaps() {
        val loadGeomapModules = SessionManager.getInstance().hasGeoMapModule()!!
        val loader = TicketMapLoader(this@AuditAllMapsFragment, loadGeomapModules, activity)
        try {
            loader.loadAll()
        } catch (e: CouchbaseLiteException) {
            onLoaded(ArrayList(), HashMap())
        }
    }

    override fun onLoaded(edMapGroups: ArrayList<EDMapGroup>, mListTaggedGroupIdMapIds: Map<String, HashMap<String, Set<String>>>) {
        // If the fragment has no activity, the result is dropped without touching any state.
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                    }
                }
                // On an empty result mapGroups stays empty, so a later loadMapGroupsIfEmpty call
                // will try the load again.
                if (edMapGroups.isEmpty()) {
                    return
                } else {
                    mapGroups = edMapGroups
                    // The geomap entry is added before markSelectedMaps so that it can be flagged
                    // as selected too.
                    addGeomapSubGroup()
                    markSelectedMaps()
                    refreshFragments()
                }
            }
        })
    }

    private fun refreshFragments() {
        if (groupedFragment != null) {
            groupedFragment.refreshSelection()
        }
        if (alphabeticFragment != null) {
            alphabeticFragment.notifyMapsChanged()
        }
    }

    /**
     * Flips the map's flag and updates selectedMaps to match: deselecting removes the first entry
     * with the same id, and selecting appends a new EDAuditMap without a duplicate check.
     */
    fun toggleMapSelection(map: EDMapSubGroup) {
        if (map.isMapSelected) {
            map.isMapSelected = false
            for (selectedMap in selectedMaps!!) {
                if (StringHelper.equals(map.edMapId, selectedMap!!.mapId, true)) {
                    selectedMaps!!.remove(selectedMap)
                    // Stopping right after the remove keeps the for-each loop from continuing over
                    // a list it has just changed, which would throw
                    // ConcurrentModificationException.
                    break
                }
            }
        } else {
            map.isMapSelected = true
            // The geomap entry has no bitmap or group name of its own, so they are filled from
            // resources.
            if (map.edMapId == "EDGeomapMapID") {
                val selectedMap = EDAuditMap()
                selectedMap.mapName = resources.getString(R.string.m_lbl_geomap)
                selectedMap.mapId = "EDGeomapMapID"
                selectedMap.setGroupName(resources.getString(R.string.m_lbl_geomap))
                selectedMap.mapBitmap = BitmapFactory.decodeResource(resources, R.drawable.project_image)
                selectedMaps!!.add(selectedMap)
            } else {
                val selectedMap = EDAuditMap()
                selectedMap.setGroupName(map.edGroupName)
                selectedMap.mapName = map.edMapName
                selectedMap.mapId = map.edMapId
                selectedMap.mapBitmap = map.mapBitMap
                selectedMaps!!.add(selectedMap)
            }
        }
    }

    fun setFilterOption(letterIndex: Int) {
        if (mapMode == 0) {
            groupedFragment.setFilterMode(letterIndex)
        } else {
            alphabeticFragment.setFilterMode(letterIndex)
        }
    }

    /**
     * Moves the pager to the tapped tab, then refreshes that tab's adapter.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        viewHolder!!.viewPager.currentItem = tab.position
        if (tab.position == 1) alphabeticFragment.refreshAdapter() else if (tab.position == 0) groupedFragment.notifyAdapter()
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    inner class ViewHolder(view: View) {
        val tabLayout: TabLayout = view.findViewById(R.id.audit_all_maps_tabLayout)
        val viewPager: CustomViewPager = view.findViewById(R.id.audit_all_maps_viewpager)
    }
}
