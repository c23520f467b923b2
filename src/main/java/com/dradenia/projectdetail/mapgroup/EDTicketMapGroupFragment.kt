/*
 * Shows the current project's map groups in a left-panel list and keeps their ticket counts in
 * step with the shared ticket filter. Results from DatabaseManager are handed to a
 * TicketGroupAdapter on the UI thread. The adapter is created the first time data arrives, and
 * applyTicketFilter then recounts tickets row by row. While resumed, the fragment installs its own
 * selected and cleared callbacks on TicketFilterSortService. At destroy it releases them only if
 * they are still its own. Group and subgroup selections are passed up to a MapGroupListener, which
 * also supplies the current filter, so setListener must be called for any of them to reach the
 * host.
 */
package com.dradenia.projectdetail.mapgroup

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import unnamed.OnboardingHelper
import unnamed.AppConfig
import unnamed.DatabaseManager
import unnamed.ExpandableGroupItem
import unnamed.FragmentLeftPanelMapsBinding
import unnamed.GroupData
import unnamed.GroupHeaderItem
import unnamed.id
import unnamed.ListItem
import unnamed.MapItem2
import unnamed.ResourceIds
import unnamed.SubGroup
import unnamed.TicketFilter
import unnamed.TicketFilterSortService
import unnamed.TicketGroupAdapter

class EDTicketMapGroupFragment : Fragment() {

    /**
     * Implemented by the host: getTicketFilter is read when a group is selected, and the other
     * calls report selections made in this panel.
     */
    interface MapGroupListener {
        fun onMapGroupClicked(
            groupData: GroupData,
            isClickedOnArrow: Boolean
        )

        fun onMapSubGroupClicked(subGroup: SubGroup, isClickedOnArrow: Boolean)
        fun onGroupsSelected(selectedGroupNames: ArrayList<String>, selectedGroupIds: ArrayList<String>)
        fun onTourSelected(tour: OnboardingHelper.TourType)
        fun getTicketFilter(): TicketFilter

        fun onFilterCleared()
    }

    /**
     * Created in showProgressDialog when the view is created, and dismissed by a group load, a
     * fetch error or hideProgressDelayed.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Null until the first group data arrives, so adapter-backed calls made before that do
     * nothing, except indexOfMap, which throws.
     */
    private var mapAdapter: TicketGroupAdapter? = null

    /**
     * Runs on every successful load: the adapter is built and attached once, but the
     * group-selection tour is requested each time.
     */
    private fun initMapList() {
        if (mapAdapter == null) {
            mapAdapter = TicketGroupAdapter(this)

            val recyclerView = view?.findViewById<RecyclerView>(ResourceIds.fragment_left_panel_maps_recyclerView)
            recyclerView?.adapter = mapAdapter!!
        }

        listener?.onTourSelected(OnboardingHelper.TourType.GROUP_SELECTION_TOUR)
    }

    fun getListener(): MapGroupListener? {
        return listener
    }

    /**
     * Casting null to the non-null type throws, so this fails when no listener is set or the
     * listener returns no filter.
     */
    fun getTicketFilterOrThrow(): TicketFilter {
        return listener?.getTicketFilter() as TicketFilter
    }


    private var listener: MapGroupListener? = null


    private fun showProgressDialog() {
        progressDialog = ProgressDialog(activity).apply {
            setMessage(resources.getText(R.string.m_ldng_lding))
        }
        progressDialog?.show()
    }

    fun refreshMapList() {
        mapAdapter?.clearSelection()
    }

    /**
     * Requires that groups have loaded once, because the adapter is asserted non-null.
     */
    fun indexOfMap(currentMapId: String): Int {
        return mapAdapter!!.getMapPosition(currentMapId)
    }

    private fun setUpLayoutManager(binding: FragmentLeftPanelMapsBinding) {
        binding.rlLeftPanelRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<FragmentLeftPanelMapsBinding>(inflater, R.layout.fragment_left_panel_maps, container, false)
        setUpLayoutManager(binding)
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // With group ids in the filter, only those groups are loaded and the resulting map ids are
        // written back into the filter before counts are recomputed. With none, the whole group
        // list is fetched again and the filter is reported as cleared.
        TicketFilterSortService.INSTANCE.onSelected = { ticketFilter ->
            val selectedGroupIds = ticketFilter.groupIds
            if (selectedGroupIds.isNotEmpty()) {
                loadMapGroups(selectedGroupIds, ticketFilter.groupId, ticketFilter.subGroupId) { groupIds, mapIds ->
                    ticketFilter.mapIds = mapIds
                    applyTicketFilter(ticketFilter)

                    getListener()?.onGroupsSelected(mapIds, groupIds)
                }
            } else {
                fetchMapGroupsFromServer(ticketFilter.groupId, ticketFilter.subGroupId) {
                    // the map the filter names is selected again, so the map buttons move from it
                    (mapAdapter?.getItemsList()?.find { it is MapItem2 && it.id == ticketFilter.mapId } as MapItem2?)?.setSelected(true)
                    applyTicketFilter(ticketFilter)

                    getListener()?.onFilterCleared()
                }
            }
        }

        TicketFilterSortService.INSTANCE.onCleared = { ticketFilter ->
            applyTicketFilter(ticketFilter)
        }
        // The exact lambda instances are kept so that onDestroy can compare them by identity with
        // whatever the service holds by then.
        onSelectedTask = TicketFilterSortService.INSTANCE.onSelected
        onClearedTask = TicketFilterSortService.INSTANCE.onCleared
    }

    // Kept while paused, since results (such as a saved ticket's) reach the container before
    // onResume; released at destroy unless another panel has set its own since.
    private var onSelectedTask: ((TicketFilter) -> Unit)? = null
    private var onClearedTask: ((TicketFilter) -> Unit)? = null

    override fun onDestroy() {
        if (TicketFilterSortService.INSTANCE.onSelected === onSelectedTask) TicketFilterSortService.INSTANCE.onSelected = null
        if (TicketFilterSortService.INSTANCE.onCleared === onClearedTask) TicketFilterSortService.INSTANCE.onCleared = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgressDialog()
        // Initial load with no group or subgroup selected; on success the dialog stays up until
        // hideProgressDelayed or a later group load dismisses it.
        fetchMapGroupsFromServer(null, null) {}
    }

    fun hideProgressDelayed() {
        // Dismisses the dialog three seconds later if it is still showing, which assumes
        // showProgressDialog has run first.
        Handler().postDelayed({
            if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        }, 3000L)
    }

    fun selectMap(mapId: String, requiredGroupFetch: Boolean) {
        // With a fetch, the selection waits until the adapter has received the fresh groups;
        // otherwise it applies to the current list at once.
        if (requiredGroupFetch) {
            fetchMapGroupsFromServer(null, null) {
                mapAdapter?.selectMapById(mapId)
            }
        } else {
            mapAdapter?.selectMapById(mapId)
        }
    }

    fun onMapGroupSelected(mapGroup: GroupData, shouldRemove: Boolean) {
        val selectedGroupId = getListener()?.getTicketFilter()?.groupId
        val selectedSubGroupId = getListener()?.getTicketFilter()?.subGroupId

        // Forwards the click unless the group is already the filter's group with no subgroup
        // chosen. For example, with filter group A and subgroup null, clicking A does nothing, but
        // clicking A while subgroup S is set is forwarded.
        if (selectedGroupId != mapGroup.getGroupId() || selectedSubGroupId != null) {
            getListener()?.onMapGroupClicked(mapGroup, shouldRemove)
        }
    }

    /**
     * Steps the adapter's selection one row back and returns null when no adapter exists yet.
     */
    fun selectPreviousMap(mapId: String, groupId: String): Unit? =
        mapAdapter?.moveSelectionByOffset(-1)

    fun selectNextMap(mapId: String, groupId: String): Unit? =
        mapAdapter?.moveSelectionByOffset(1)

    fun setMapChecked(mapID: String, groupId: String, shouldCheck: Boolean): Unit? =
        mapAdapter?.updateSelection(mapID, groupId, shouldCheck)

    fun onMapSubGroupSelected(mapSubGroup: SubGroup, shouldRemove: Boolean) {
        getListener()?.onMapSubGroupClicked(mapSubGroup, shouldRemove)
    }


    fun setListener(listener: MapGroupListener?) {
        this.listener = listener
    }

    fun selectTour(tour: OnboardingHelper.TourType) {
        mapAdapter?.setSelectionMode(tour)
    }

    /**
     * Loads only the groups in selectedGroupIds and passes completion the group and map id lists
     * once the adapter holds them.
     */
    private fun loadMapGroups(
        selectedGroupIds: ArrayList<String>, selectedGroupId: String?,
        selectedSubGroupId: String?, completion: (ArrayList<String>, ArrayList<String>) -> Unit
    ) {
        DatabaseManager.getInstance().fetchSelectedMapGroups(
            selectedGroupIds,
            selectedGroupId,
            selectedSubGroupId,
            AppConfig.getInstance().getCurrentProject().getProjectId(),
            true,
            object : DatabaseManager.GroupCallback {
                override fun onResult(
                    groups: Any,
                    groupIds: Any,
                    mapIds: Any
                ) {
                    val mapGroups = groups as ArrayList<GroupData>
                    // The database callback may arrive off the main thread; list and dialog
                    // changes are posted to the UI thread. Skipped if the fragment is no longer
                    // attached to an activity.
                    activity?.runOnUiThread {
                        initMapList()
                        mapAdapter?.setGroups(mapGroups, selectedGroupId) {
                            // The ids arrive untyped and are cast here; completion runs only after
                            // setGroups finishes.
                            completion.invoke(groupIds as ArrayList<String>, mapIds as ArrayList<String>)
                        }
                        progressDialog?.dismiss()
                    }
                }

                override fun onError(errorMessage: String) {
                    activity?.runOnUiThread {
                        // On failure the list is given null groups and completion gets two empty
                        // lists, so the caller still applies the filter, with no map ids.
                        mapAdapter?.setGroups(null, selectedGroupId) {
                            completion.invoke(ArrayList(), ArrayList())
                        }
                        progressDialog?.dismiss()
                    }
                }

            })
    }

    private fun fetchMapGroupsFromServer(
        selectedGroupId: String?,
        selectedSubGroupId: String?,
        completion: () -> Unit
    ) {
        try {
            DatabaseManager.getInstance().fetchMapGroups(
                    AppConfig.getInstance().getCurrentProject().getProjectId(),
                    true,
                    object : DatabaseManager.CouchbaseCallback {
                        // Completion runs only after setGroups on the UI thread. If the fragment
                        // is detached, activity!! throws, the catch swallows it, and completion
                        // never runs.
                        override fun onSuccess(`object`: Any) {
                            val mapGroups = `object` as ArrayList<GroupData>
                            try {
                                activity!!.runOnUiThread {
                                    initMapList()
                                    mapAdapter?.setGroups(mapGroups, selectedGroupId) {
                                        completion.invoke()
                                    }
                                }
                            } catch (e: Exception) {
                                // errors are ignored
                            }
                        }

                        // Neither the list nor completion is touched here, so a waiting caller's
                        // follow-up step is skipped.
                        override fun onError(errorMessage: String) {
                            progressDialog!!.dismiss()
                        }
                    }
            )
        } catch (e: Exception) {
            // errors are ignored
        }
    }

    /**
     * Recomputes every row's ticket count in list order, so the adapter's order matters: map rows
     * take their group from the expanded group seen before them.
     */
    private fun applyTicketFilter(ticketFilter: TicketFilter) {
        if (mapAdapter == null) {
            return
        }

        // the expanded group whose maps follow it in the list
        var mapGroupItem: ListItem? = null
        var mapGroupTicketCount = 0
        mapAdapter!!.getItemsList().forEach { item ->
            if (item is ExpandableGroupItem) {
                val subGroups = item.getGroupData()?.getSubGroups() as ArrayList<SubGroup>
                var ticketCount: Double
                // A collapsed group sums its subgroups' counts; for example, subgroups at 2.0 and
                // 4.0 give the row 6.
                if (!item.isExpanded) {
                    ticketCount = 0.0
                    for (subGroup in subGroups) {
                        val subGroupCount = DatabaseManager.getDefault().getTicketCount(
                                item.id,
                                subGroup.getSubGroupId()!!,
                                ticketFilter
                        )
                        subGroup.setTicketCount(subGroupCount)
                        ticketCount += subGroupCount
                    }
                } else {
                    // An expanded group zeroes its subgroups and starts a fresh running total,
                    // which the map rows after it fill in.
                    for (subGroup in subGroups) {
                        subGroup.setTicketCount(0.0)
                    }
                    mapGroupItem = item
                    mapGroupTicketCount = 0
                    ticketCount = 0.0
                }
                // The group data's own count is zeroed, and only the row carries the number.
                item.getGroupData()?.setTicketCount(0.0)
                item.setTicketCount(ticketCount.toInt())
            } else if (item is GroupHeaderItem) {
                // Headers are counted with their own id and the literal "EDGeomapMapID" as the
                // second key.
                val mapCount =
                        DatabaseManager.getDefault().getTicketCount(item.id, "EDGeomapMapID", ticketFilter)

                item.getGroupData()?.setTicketCount(0.0)
                item.setTicketCount(mapCount.toInt())
            } else {
                // If a map row comes before any expanded group, mapGroupItem is null and the !!
                // throws.
                val mapCount = DatabaseManager.getDefault().getTicketCount(
                        mapGroupItem?.id!!,
                        item.id,
                        ticketFilter
                ).toInt()

                item.setTicketCount(mapCount)
                // The expanded group shows the sum of its map rows' counts.
                mapGroupTicketCount += mapCount
                // The total is updated after each map row; for example, rows with 3 and 5 tickets
                // set the group to 3 and then 8.
                mapGroupItem?.setTicketCount(mapGroupTicketCount)
            }
        }
    }
}
