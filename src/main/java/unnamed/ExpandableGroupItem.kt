package unnamed

/** A map group row with maps under it; while expanded its maps are rows of their own below it. */
class ExpandableGroupItem(mapGroup: GroupData?, type: ItemType) : GroupHeaderItem(mapGroup, type) {
    var isExpanded = false

    /** True while the group's maps are rows of the list. */
    fun isFlat(): Boolean = isExpanded

    /** Adds index to the ticket count of the group's map mapId. */
    fun updateMapSelection(mapId: String, index: Int) {
        // Every map of the group with that id is changed. Throws when the row has no group.
        mapGroup!!.subGroups.filter { it.mapId == mapId }.forEach { it.count += index }
    }
}
