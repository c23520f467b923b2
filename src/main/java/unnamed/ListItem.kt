package unnamed

/**
 * A row of the ticket list's left panel: a map group (GroupHeaderItem, ExpandableGroupItem) or a
 * map under its group (MapItem2). setCallbacks toggles the selection as SelectableItem's does.
 */
interface ListItem : SelectableItem {
    /** Shows count as the row's ticket number. */
    fun setTicketCount(count: Int)

    /**
     * Redeclared so every row type exposes the same two callbacks.
     */
    override fun setCallbacks(checkForMoveSelectionToCircle: () -> Unit, checkForMoveSelectionToTourBox: () -> Unit)
}

/**
 * These expose the getters as Kotlin properties for callers of ListItem.
 */
val ListItem.id: String get() = getId()
val ListItem.isSelected: Boolean get() = isSelected()
val ListItem.title: String get() = getTitle()
val ListItem.details: ItemType get() = getDetails()
