package unnamed

/**
 * A group of maps (or audit templates) as the group lists show it: its id and name, the ticket
 * count it is sorted by, and the tickets found for it.
 */
class MapGroup(val id: String?, val name: String) {
    var sortKey: Double = 0.0
    var tickets: ArrayList<*>? = null
}
