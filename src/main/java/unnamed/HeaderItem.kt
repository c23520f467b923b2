package unnamed

/** A template group row of the audits' left panel; while expanded its templates are rows below it. */
class HeaderItem(group: MapGroup, details: ItemType) : GroupItem(group, details) {
    var isExpanded = false

    fun hasInlineChildren(): Boolean = isExpanded

    /** Adds increment to the count of the group's template subGroupId. */
    fun updateChildIndex(subGroupId: String, increment: Int) {
        // Nothing changes when there is no group or no matching template; every match gets the
        // increment.
        getGroup()?.subGroups?.filter { it.id == subGroupId }?.forEach { it.count += increment }
    }
}
