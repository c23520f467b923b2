/*
 * Acts as a three-set callback: copies the group and map id sets into the shared TicketFilter,
 * ignores the third set, then has the container fragment update and refresh with the new filter.
 */
package com.dradenia.projectdetail.ticket

import unnamed.TicketFilter

class TagSelectionHandler(
    private val ticketFilter: TicketFilter,
    private val fragment: EDTicketContainerFragment
) : Function3<HashSet<String>, HashSet<String>, HashSet<String>, Unit> {

    override fun invoke(taggedGroupIds: HashSet<String>, mapTagMapIds: HashSet<String>, ignoredTagIds: HashSet<String>) {
        ticketFilter.groupIds = ArrayList(taggedGroupIds)
        ticketFilter.mapIds = ArrayList(mapTagMapIds)
        fragment.updateFragments()
        fragment.refreshCurrentFragment()
    }
}
