package unnamed

/**
 * TicketFilterSortService compares ticket filter and sort criteria.
 */
class TicketFilterSortService {

  var onCleared: ((TicketFilter) -> Unit)? = null

  var onSelected: ((TicketFilter) -> Unit)? = null

  init {
    println("This ($this) is a singleton")
  }

  /**
   * The shared instance is created on the first access of INSTANCE, through Holder.
   */
  companion object Factory {
    val INSTANCE: TicketFilterSortService by lazy { TicketFilterSortService.Holder.instance }
  }

  private object Holder {
    val instance = TicketFilterSortService()
  }

  /**
   * Determine whether or not the supplied filter and sort criteria match each other.
   *
   * @param allowPostPone passed on to the filter comparison.
   * @return `true` if both the filters and the sorts match; otherwise, `false`
   */
  fun matchesFilterAndSort(ticketFilter1: TicketFilter,
                                       ticketFilter2: TicketFilter,
                                       ticketSort1: TicketSort,
                                       ticketSort2: TicketSort,
                                       allowPostPone: Boolean): Boolean {

    // Both parts must match. Because of &&, the sort comparison is skipped when the filters
    // differ.
    return ticketFilter1.matches(ticketFilter2, allowPostPone) && ticketSort1.matchesSort(ticketSort2)
  }
}
