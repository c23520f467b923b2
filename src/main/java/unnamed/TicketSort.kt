package unnamed

/**
 * The sort of a ticket list: the field the tickets are ordered by and its direction.
 */
class TicketSort(var isDescending: Boolean?, var fieldName: String) : Cloneable {

    public override fun clone(): Any = super.clone()

    /**
     * isDescending may be null, and null only matches null, not true or false.
     */
    fun matchesSort(other: TicketSort): Boolean =
        fieldName == other.fieldName && isDescending == other.isDescending
}
