package unnamed

/**
 * A group of maps (or audit templates) as the group lists show it: its id and name, the ticket
 * count it is sorted by and shows (value), and the tickets found for it.
 */
class MapGroup(id: String?, name: String) : GroupData(id, name) {
    /**
     * Double so fractional counts sort correctly; 0.0 until set.
     */
    var sortKey: Double = 0.0
    /**
     * Delegates to sortKey: writing either name changes both.
     */
    var value by this::sortKey
    var tickets: ArrayList<*>? = null
}
