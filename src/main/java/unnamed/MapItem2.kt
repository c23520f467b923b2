package unnamed

/** A map row of the ticket list's left panel: the map (a SubGroup of its group) and its ticket count. */
open class MapItem2(subGroup: SubGroup, type: ItemType) : SelectableItem2(subGroup, type), ListItem {
    val mapData: SubGroup?
        get() = getSubGroup()

    val name: String
        get() = getSubGroupName()

    fun getCount(): String = getTitle()

    /**
     * Stored as a Double on the map; with no map, nothing is stored but listeners are still told.
     */
    override fun setTicketCount(count: Int) {
        getSubGroup()?.setCount(count.toDouble())
        // 1 is the property code listeners receive for this change.
        notifyListeners(1)
    }

    override fun setCallbacks(checkForMoveSelectionToCircle: () -> Unit, checkForMoveSelectionToTourBox: () -> Unit) =
        super.setCallbacks(checkForMoveSelectionToCircle, checkForMoveSelectionToTourBox)
}
