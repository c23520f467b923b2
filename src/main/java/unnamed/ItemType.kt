package unnamed

/** The kind of row in the group lists: a group header or a child (map or template subgroup) under it. */
enum class ItemType {
    HEADER,
    CHILD
}
