/*
 * Wraps a MapGroup and its ItemType as a selectable item and sends change codes to its listeners:
 * 4 after selection changes and 1 after setIndex adds to the group's value. The title is that
 * value formatted with no decimals, so 2.6 shows as "3".
 */
package unnamed

open class GroupItem (group: MapGroup,
                      type: ItemType) : ListenerBroadcaster(), SelectableItem {
    private var isSelected = false
    private val details: ItemType = type
    private val group: MapGroup? = group

    fun setSelected(selected: Boolean) {
        isSelected = selected
        notifyListeners(4)
    }

    override fun getTitle(): String {
        return String.format("%.0f", group?.value)
    }

    override fun isSelected(): Boolean {
        return isSelected
    }

    open val groupName: String
        get() = group?.name as String

    override fun getId(): String {
        return group?.id as String
    }

    /**
     * Toggles the selection; beforeSelection runs only when the item is about to become selected,
     * and afterSelection runs every time, after the toggle.
     */
    override fun setCallbacks(beforeSelection: () -> Unit, afterSelection: () -> Unit) {
        if (!isSelected) {
            beforeSelection()
        }
        setSelected(!isSelected)
        afterSelection()
    }

    fun getGroup() = group

    override fun getDetails(): ItemType {
        return details
    }

    override fun setIndex(index: Int) {
        if (group != null) {
            group.value = group.value + index
            notifyListeners(1)
        }
    }
}
