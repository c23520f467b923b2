package unnamed

/** A map group row of the ticket list's left panel (a group without maps under it, e.g. the geo map). */
open class GroupHeaderItem(val mapGroup: GroupData?, private val type: ItemType) : ListenerBroadcaster(), ListItem {
    private var selected = false
    private var ticketCount = 0

    fun getGroupData(): GroupData? = mapGroup

    /**
     * Throws when the row has no group.
     */
    fun getGroupName(): String = mapGroup!!.groupName

    override fun getDetails(): ItemType = type

    override fun isSelected(): Boolean = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
        // Listeners get code 4 on every selection change, even when the value is unchanged.
        notifyListeners(4)
    }

    override fun getId(): String = mapGroup!!.groupId

    /**
     * The title is the ticket count as text.
     */
    override fun getTitle(): String = ticketCount.toString()

    /** Adds index to the ticket count, as GroupItem does. */
    override fun setIndex(index: Int) = setTicketCount(ticketCount + index)

    override fun setTicketCount(count: Int) {
        ticketCount = count
        // Listeners get code 1 on every count change.
        notifyListeners(1)
    }

    /** The first callback runs only on the change from unselected to selected, the second on every toggle. */
    override fun setCallbacks(checkForMoveSelectionToCircle: () -> Unit, checkForMoveSelectionToTourBox: () -> Unit) {
        if (!selected) {
            checkForMoveSelectionToCircle()
        }
        // The circle check runs before the selection changes and listeners hear of it; the tour
        // box check runs after.
        setSelected(!selected)
        checkForMoveSelectionToTourBox()
    }
}
