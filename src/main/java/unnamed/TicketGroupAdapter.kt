/*
 * Drives a RecyclerView list of group header rows and map child rows for the ticket map group
 * screen. It keeps one mutable items list, which setGroups fills and toggleGroupChildren expands
 * or collapses in place. Row clicks and the selection methods register callbacks on the items, and
 * the chosen map or group is forwarded to the owning fragment through applyMapSelection and
 * applyGroupSelection. The selectionMode and selectionActive flags are set by setSelectionMode and
 * reset by clearSelection; during each bind they decide whether an onboarding pulse shows on the
 * row at position 0 or 1. Items must be populated by setGroups before the lookup, position and
 * update methods can find anything.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.couchbase.lite.Document
import com.dradenia.customviews.pulsator.PulsatorLayout
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.mapgroup.EDTicketMapGroupFragment

/**
 * The fragment receives selection results, supplies the ticket filter and the activity context for
 * tour checks, and hides its progress indicator after each bind.
 */
class TicketGroupAdapter(
    private val fragment: EDTicketMapGroupFragment,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Flat display list in which an expanded header is followed directly by its child rows, so
     * adapter positions equal indices here and toggleGroupChildren relies on children starting at
     * header index + 1.
     */
    private var items: MutableList<ListItem> = mutableListOf()
    /**
     * Only read when selectionActive is true, because the pulse checks short-circuit before
     * dereferencing it with !!, so setSelectionMode sets both together.
     */
    private var selectionMode: OnboardingHelper.TourType? = null
    private var selectionActive: Boolean = false

    /** Selects the map item that lies the given offset away from the currently selected map item */
    fun moveSelectionByOffset(offset: Int) {
        var selected: MapItem2? = null

        for (item in items) {
            if (item is MapItem2 && item.isSelected) {
                val index = items.indexOf(item)
                // The target index must lie inside items and hold a MapItem2; for example, a
                // selected map at index 3 with offset -1 takes the item at index 2.
                selected = items[index + offset] as MapItem2
                break
            }
        }

        // Nothing happens when no map item is selected; otherwise the target gets a callback that
        // selects the first group item and is passed to the fragment with select = false.
        if (selected != null) {
            selected.setCallbacks(
                checkForMoveSelectionToCircle = {
                    selectFirstGroupItem()
                }
            ) {}
            applyMapSelection(selected, false)
        }
    }

    private fun selectFirstMapItem() {
        // Picks the first selected non-map row, a header; when its tour-box callback fires and it
        // is expandable, its children are toggled at its current index.
        val item: ListItem? =
            items.firstOrNull { !(it is MapItem2) && it.isSelected }
        item?.setCallbacks(
            checkForMoveSelectionToCircle = {

            },
            checkForMoveSelectionToTourBox = {
                if (item is ExpandableGroupItem) {
                    val pos = items.indexOf(item)
                    toggleGroupChildren(item, pos)
                }
            }
        )
    }

    fun selectFirstGroupItem() {
        // Registers no-op callbacks on the first selected map item, if there is one.
        items.filterIsInstance<MapItem2>().firstOrNull { it.isSelected }?.apply {
            setCallbacks(
                checkForMoveSelectionToCircle = {

                },
                checkForMoveSelectionToTourBox = {

                }
            )
            val order = "" + mapData?.order
        }
    }

    fun clearSelection() {
        // Turning the flag off and rebinding every row lets showSelectionPulse stop any running
        // pulse.
        selectionActive = false
        notifyDataSetChanged()
    }

    /**
     * Arms the pulse without rebinding, so it appears at the next bind of position 0 or 1.
     */
    fun setSelectionMode(name: OnboardingHelper.TourType) {
        selectionMode = name
        selectionActive = true
    }

    /**
     * Ids follow positions, so they shift whenever rows are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the ordinal of the item's ItemType, so onCreateViewHolder maps HEADER
        // to the group layout and every other type to the subgroup layout.
        return items[position].details.ordinal
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // create a new view
        return if (viewType == ItemType.HEADER.ordinal) {
            val binding: TicketGroupBinding =
                DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R.layout.fragment_ticket_group,
                    parent,
                    false
                )
            // The two-argument constructor is used because only it fills the holder's layout and
            // pulsator fields.
            HeaderViewHolder(binding, parent)
        } else {
            val subGroupBinding: TicketSubgroupBinding =
                DataBindingUtil.inflate(
                    LayoutInflater.from(parent.context),
                    R.layout.fragment_ticket_subgroup,
                    parent,
                    false
                )
            ChildViewHolder(subGroupBinding, parent)
        }
    }

    fun selectMapById(mapId: String) {

        // The geomap id has no group lookup: it selects the header at index 0, which must be a
        // GroupHeaderItem, and returns before the database is queried.
        if (mapId == "EDGeomapMapID") {
            val groupItem: GroupHeaderItem = items[0] as GroupHeaderItem
            groupItem.setCallbacks(
                checkForMoveSelectionToCircle = {
                    selectFirstGroupItem()
                }
            ) {}
            applyGroupSelection(groupItem)
            return
        }
        // Loads the map's document to learn its parent groupId; the cast requires that the
        // document exists.
        val res = DatabaseManager
            .getInstance()
            .getExistingDocument(
                mapId,
                AppConfig
                    .getInstance()
                    .project
                    .database
            ) as Document
        // groupId links the map to its ExpandableGroupItem and later becomes the ticket filter's
        // group.
        val parentId = res.currentRevision.getProperty("groupId")
        // Selects the map item and filters the tickets by its group
        val selectMap = {
            val mapItem =
                items
                    .filterIsInstance<MapItem2>()
                    .find { f: MapItem2 ->
                        f.id == mapId
                    }
            if (!mapItem!!.isSelected) {
                mapItem.setCallbacks(
                    checkForMoveSelectionToCircle = {
                        selectFirstGroupItem()
                    },
                    checkForMoveSelectionToTourBox = {

                    }
                )
            }

            val ticketFilter: TicketFilter =
                fragment.getTicketFilterOrThrow()

            ticketFilter.groupId = parentId as String

            applyMapSelection(mapItem, false)
        }
        // The parent group must be among the expandable headers; if it is not yet selected, its
        // tour-box callback toggles its children at its current index.
        var selectedGroup =
            items
                .filterIsInstance<ExpandableGroupItem>()
                .find { f: ExpandableGroupItem ->
                    f.id == parentId
                }
        if (!selectedGroup!!.isSelected) {
            selectedGroup.setCallbacks(
                checkForMoveSelectionToCircle = {
                    selectFirstGroupItem()
                }
            ) {
                val pos = items.indexOf(
                    selectedGroup
                )
                this.toggleGroupChildren(
                    selectedGroup!!,
                    pos
                )
            }
        }
        // Map selection runs last, and the map item must already be in items, or mapItem!! throws.
        selectMap()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The holder casts below assume MapItem2 rows were created with the subgroup layout and
        // every other row is a GroupHeaderItem with the group layout.
        val item = items[position]
        // Update UI based on the data item
        if (item is MapItem2) {
            val itemHolder = holder as ChildViewHolder
            itemHolder.subBinding.item = item
            // Bitmap loading is callback based; a null bitmap leaves the icon as it was.
            if (item is BitmapSource) {
                item.loadBitmap {
                    it?.let {
                        itemHolder.icon?.setImageBitmap(it)
                    }
                }
            }
            itemHolder.layout?.setOnClickListener {
                if (!item.isSelected) {
                    // level is reset to 0 and then set to the title parsed as an integer, so map
                    // titles must be numeric or toInt throws.
                    AppUtils.getInstance().level = 0
                    AppUtils.getInstance().level = item.title.toInt()
                    item.setCallbacks(
                        checkForMoveSelectionToCircle = {
                            selectFirstGroupItem()
                        }
                    ) {}
                }
                // Any map click ends the map selection tour, then all rows rebind before the
                // fragment gets the map with select = true.
                AppHelper.getInstance().markTourEnded(
                    fragment.activity as Context,
                    OnboardingHelper.TourType.MAP_SELECTION_TOUR.name
                )
                notifyDataSetChanged()
                applyMapSelection(item)
            }
        } else {
            val headerHolder = (holder as HeaderViewHolder)
            headerHolder.binding.item = item as GroupHeaderItem
            headerHolder.layout?.setOnClickListener {
                // position is reset to 0 and then set to the header title as an integer, so header
                // titles must be numeric.
                AppUtils.getInstance().position = 0
                AppUtils.getInstance().position = item.title.toInt()
                // A header click acts only through callbacks: the tour-box callback toggles
                // children for expandable headers, ends the group tour, rebinds and hands the
                // group to the fragment.
                item.setCallbacks(
                    checkForMoveSelectionToCircle = {
                        selectFirstMapItem()
                    },
                    checkForMoveSelectionToTourBox = {
                        if (item is ExpandableGroupItem) {
                            toggleGroupChildren(
                                (item as ExpandableGroupItem),
                                items.indexOf(item)
                            )
                        }
                        AppHelper.getInstance()
                            .markTourEnded(
                                fragment.activity as Context,
                                OnboardingHelper.TourType.GROUP_SELECTION_TOUR.name
                            )
                        notifyDataSetChanged()
                        applyGroupSelection(item)
                    }
                )
            }

        }

        // Runs on every bind, so pulses start or stop as rows are rebound, and the fragment's
        // progress is hidden after each bind.
        showSelectionPulse(holder, position)
        fragment.hideProgressDelayed()
    }

    private fun showSelectionPulse(c1: RecyclerView.ViewHolder, position: Int) {
        if (c1 is HeaderViewHolder) {

            // Example: with selectionActive true and GROUP_SELECTION_TOUR mode, only the header
            // bound at position 0 pulses, and only while the helper reports the tour as still due.
            val showPulse =
                position == 0 && selectionActive &&
                        selectionMode!! == OnboardingHelper.TourType.GROUP_SELECTION_TOUR &&
                        AppHelper.getInstance().shouldShowTour(
                            fragment.activity as Context,
                            OnboardingHelper.TourType.GROUP_SELECTION_TOUR.name
                        )

            if (showPulse) {
                // One pulse ring with duration 800, started only here and undone by hidePulse.
                c1.pulsator!!.visibility = View.VISIBLE
                c1.pulsator!!.count = 1
                c1.pulsator!!.duration = 800
                c1.pulsator!!.start()
            } else {
                hidePulse(c1, position)
            }
        }

        if (c1 is ChildViewHolder) {
            // Position 1 is the row right after the first header; this branch runs only when that
            // row is a child, which happens once the header is expanded.
            val showPulse =
                position == 1 && selectionActive &&
                        selectionMode!! == OnboardingHelper.TourType.MAP_SELECTION_TOUR &&
                        AppHelper.getInstance().shouldShowTour(
                            fragment.activity as Context,
                            OnboardingHelper.TourType.MAP_SELECTION_TOUR.name
                        )

            if (showPulse) {
                c1.pulsator!!.visibility = View.VISIBLE
                c1.pulsator!!.count = 1
                c1.pulsator!!.duration = 800
                c1.pulsator!!.start()
            } else {
                hidePulse(c1, position)
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = items.size


    /**
     * layout and pulsator stay null unless the secondary constructor runs, and the pulse code
     * dereferences pulsator with !!.
     */
    class HeaderViewHolder(val binding: TicketGroupBinding) :
        RecyclerView.ViewHolder(binding.layout) {

        var layout: RelativeLayout? = null
        var pulsator: PulsatorLayout? = null

        constructor(binding: TicketGroupBinding, view: ViewGroup) : this(binding) {
            layout = binding.layout
            pulsator = binding.pulsator
        }
    }

    class ChildViewHolder constructor(val subBinding: TicketSubgroupBinding) :
        RecyclerView.ViewHolder(subBinding.container) {
        /**
         * As with the header holder, these fields are filled only by the secondary constructor.
         */
        var layout: RelativeLayout? = null
        var icon: ImageView? = null
        var pulsator: PulsatorLayout? = null

        constructor(subBinding: TicketSubgroupBinding, view: ViewGroup) : this(subBinding) {
            layout = subBinding.layout
            icon = subBinding.icon
            pulsator = subBinding.pulsator
        }
    }

    fun toggleGroupChildren(
        selectedGroup: ExpandableGroupItem,
        index: Int
    ) {
        // Children occupy startIndex through startIndex + size - 1. Collapsing removes at
        // startIndex size times because each removal shifts the next child into that slot; for a
        // header at 2 with 3 subgroups, rows 3, 4 and 5 go and one range removal of (3, 3) is
        // sent.
        val startIndex = index + 1
        val subGroups = selectedGroup.mapGroup?.subGroups!!
        val groupSize: Int = subGroups.size
        if (selectedGroup.isExpanded) {
            for (i in 1..groupSize) {
                items.removeAt(startIndex)
            }
            // A single range notification covers all removed rows.
            notifyItemRangeRemoved(startIndex, groupSize)
        } else {
            // Add the group's subgroups to the items list
            insertChildren(subGroups, startIndex)
            notifyItemRangeInserted(startIndex, groupSize)
        }
        // The flag flips after the list change, so while the branch runs isExpanded still
        // describes the previous state.
        selectedGroup.isExpanded = !selectedGroup.isExpanded
    }

    /**
     * Finds current map position to decide if the map under selection is first item, middle item or last item
     */
    fun getMapPosition(currentMapId: String): Int {
        // Returns -1 with no selected expandable group, 1 for a single-map group, 2 for the first
        // map, 3 for the last and 4 otherwise. For maps [a, b, c], id b stops the counter at 1 and
        // gives 4; an id that is not found leaves the counter at size - 1 and gives 3.
        val selectedGroup =
            items.filterIsInstance<ExpandableGroupItem>().firstOrNull { it.isSelected }

        var mapPostion = -1
        if (selectedGroup == null) {
            return -1
        }
        // The cast requires subGroups to be a non-null ArrayList of MapData.
        val subGroups = selectedGroup.mapGroup?.subGroups as ArrayList<MapData>
        val size = subGroups.size

        if (size == 1) {
            return 1
        }

        for (mapData in subGroups) {
            mapPostion++
            if (mapData.mapId == currentMapId) {
                break
            }
        }
        if (mapPostion == 0) {
            return 2
        }
        if (mapPostion == size - 1) {
            return 3
        }
        return 4
    }

    private fun hidePulse(
        c1: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (c1 is HeaderViewHolder) {
            // Both holder types stop and hide the pulse, so a rebound row never keeps a pulse
            // started for an earlier position.
            c1.pulsator!!.stop()
            c1.pulsator!!.visibility = View.GONE
        }
        if (c1 is ChildViewHolder) {
            c1.pulsator!!.stop()
            c1.pulsator!!.visibility = View.GONE
        }
    }

    private fun insertChildren(
        list: List<*>,
        position: Int
    ) {
        // Each subgroup is wrapped in a CHILD item and inserted at consecutive indices, keeping
        // list order; every element must be a SubGroup. No notification is sent here, so callers
        // notify.
        var position1 = position
        for (subGroup in list) {
            val childItem: ListItem =
                ChildItem(subGroup as SubGroup, ItemType.CHILD)
            items.add(position1, childItem)
            position1++
        }
    }

    private fun applyMapSelection(item: MapItem2, select: Boolean = true) {
        // mapData must be non-null; select is passed through unchanged and is true unless a caller
        // passes false.
        val mapData = item.mapData!!
        fragment.onMapSubGroupSelected(mapData, select)
    }

    private fun applyGroupSelection(item: GroupHeaderItem, select: Boolean = true) {
        val g = item.mapGroup!!
        fragment.onMapGroupSelected(g, select)
    }


    /**
     * Method to populate map groups
     */
    fun setGroups(
        groups: ArrayList<GroupData>?,
        selectedMapId: String?,
        onCompletion: () -> Unit
    ) {
        // Rebuilds the list from scratch: groups with subgroups become expandable headers, the
        // rest plain headers, and no child rows are added yet.
        if (items.isNotEmpty()) {
            items.clear()
        }
        if (groups != null && groups.isNotEmpty()) {
            for (mapGroup in groups) {
                val listItem: ListItem =
                    if (mapGroup.subGroups != null && mapGroup.subGroups!!.isNotEmpty()) {
                        ExpandableGroupItem(
                            mapGroup,
                            ItemType.HEADER
                        )
                    } else {
                        (GroupHeaderItem(
                            mapGroup,
                            ItemType.HEADER
                        ))
                    }
                items.add(listItem)
            }
        }

        // The selected id is matched against header ids; its tour-box callback inserts its
        // children right after it and flips isExpanded, relying on the rebind below rather than
        // its own notification.
        if (selectedMapId != null) {
            val anotherGroup = items.find { it.id == selectedMapId }
            anotherGroup?.setCallbacks(
                checkForMoveSelectionToCircle = {},
                checkForMoveSelectionToTourBox = {
                    if (anotherGroup is ExpandableGroupItem) {
                        val pos = items.indexOf(anotherGroup) + 1
                        insertChildren(
                            anotherGroup.mapGroup?.subGroups!!,
                            pos
                        )
                        anotherGroup.isExpanded = !anotherGroup.isExpanded
                    }
                }
            )
        }
        // onCompletion runs before the full rebind.
        onCompletion()
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass adapter notifications.
     */
    fun getItemsList(): MutableList<ListItem> {
        return items
    }

    fun updateSelection(
        mapId: String,
        groupId: String,
        selected: Boolean
    ) {
        // Selection is encoded as index 1 for selected and -1 for cleared, and is applied to the
        // group and its map.
        val index = if (selected) 1 else -1
        val itemGroup = items.firstOrNull { it.id == groupId }

        if (itemGroup is ExpandableGroupItem) {
            // In a flat group the map is its own row in items; otherwise the group updates its
            // nested map selection. A non-expandable group only gets its own index set, and a
            // missing group gets nothing.
            if (itemGroup.isFlat()) {
                val mapItem = items.find { it.id == mapId }
                mapItem?.setIndex(index)
            } else {
                itemGroup.updateMapSelection(
                    mapId,
                    index
                )
            }
        }
        itemGroup?.setIndex(index)
    }
}
