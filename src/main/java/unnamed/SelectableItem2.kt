/*
 * Selectable wrapper around a SubGroup that exposes its count, name and id, tracks selection, and
 * notifies listeners with code 4 on selection changes and code 1 on count changes.
 */
package unnamed

open class SelectableItem2(subGroup: SubGroup, private var type: ItemType ) : ListenerBroadcaster(), SelectableItem {

    private var subGroup: SubGroup? = null
    private var selected = false

    init {
        this.subGroup = subGroup
        this.type = type
    }

    fun setSubGroup(subGroup: SubGroup?) { this.subGroup = subGroup }
    override fun getTitle(): String { return String.format("%.0f", subGroup?.getCount()) }
    override fun isSelected(): Boolean { return selected }
    open fun getSubGroupName(): String { return subGroup?.getName() as String }
    fun getSubGroup(): SubGroup? { return subGroup }
    override fun getId(): String { return subGroup?.getId() as String }
    fun setSelected(selected: Boolean) {
        this.selected = selected
        notifyListeners(4)
    }
    override fun getDetails(): ItemType { return type }

    /**
     * beforeSelection runs only when selecting, not when deselecting; afterSelection runs both
     * ways, after the listeners have been notified.
     */
    override fun setCallbacks(beforeSelection: () -> Unit, afterSelection: () -> Unit) {
        if (!selected)
            beforeSelection()
        setSelected(!selected)
        afterSelection()
    }

    override fun setIndex(value: Int) {
        val subGroup = subGroup
        // Adds value to the count; without a subgroup it does nothing, not even notify.
        if (subGroup != null) {
            subGroup.setCount(subGroup.getCount() + value)
            notifyListeners(1)
        }
    }
}
