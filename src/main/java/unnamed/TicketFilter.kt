/*
 * Holds mutable ticket filter criteria: text fields, date bounds, flags and lists of tags, users,
 * groups and maps. clone relies on Object.clone, which copies fields shallowly, so a clone shares
 * its lists with the original. matches compares a chosen subset of the criteria against another
 * filter, and hasSameTags compares tags as sets.
 */
package unnamed

class TicketFilter : Cloneable {
	var isApplied: Boolean = false
	var userId: String? = null
	var status: String? = null
	var priority: String? = null
	var assignee: String? = null
	var creator: String? = null
	var group: String? = null
	var location: String? = null
	var category: String? = null
	var dueDateFrom: String? = null
	var dueDateTo: String? = null
	var createdFrom: String? = null
	var createdTo: String? = null
	var assignedToMe: Boolean = false
	var overdue: Boolean = false
	var searchText: String? = null
	var sortOrder: String? = null
	var tags: ArrayList<String> = ArrayList()
	var selectedUsers: ArrayList<String> = ArrayList(1)
	var selectedGroups: ArrayList<String> = ArrayList(1)
	var isArchived: Boolean = false
	var groupId: String? = null
	var subGroupId: String? = null
	var mapId: String? = null
	var groupIds: ArrayList<String> = ArrayList()
	var mapIds: ArrayList<String> = ArrayList()
	/**
	 * Reset to null together with tags in clearTagFilter.
	 */
	var ticketIds: List<String>? = null
	var isFilteredByTag: Boolean = false
	var isQueryBased: Boolean = false
	var responsibleEmail: String? = null
	var creatorEmail: String? = null
	var authorEmail: String? = null
	var informedEmail: String? = null
	var lastModifierEmail: String? = null
	var startCreationDate: String? = null
	var endCreationDate: String? = null
	var startModificationDate: String? = null
	var endModificationDate: String? = null
	var startDueDate: String? = null
	var endDueDate: String? = null

	// The tags and the ticket ids queried for them are dropped
	fun clearTagFilter() {
		tags.clear()
		ticketIds = null
	}

	public override fun clone(): Any {
		return try {
			super.clone()
		} catch (e: CloneNotSupportedException) {
			// The fallback returns this same instance, not a copy.
			this
		}
	}

	fun clearSelections() {
		selectedUsers.clear()
		selectedGroups.clear()
	}

	// Compares the filter criteria; the user criteria are skipped when ignoreUser is set
	fun matches(ticketFilter: TicketFilter, ignoreUser: Boolean): Boolean {
		// Overdue only constrains the match when the other filter has it set; if
		// ticketFilter.overdue is false, this filter's overdue flag is ignored.
		val overdue = ticketFilter.overdue
		// Fields such as searchText, sortOrder, assignee, mapId and the group and map lists are
		// not part of the comparison.
		return (!overdue || this.overdue == overdue) &&
				(ignoreUser || assignedToMe == ticketFilter.assignedToMe) &&
				(ignoreUser || userId == ticketFilter.userId) &&
				status == ticketFilter.status &&
				isArchived == ticketFilter.isArchived &&
				priority == ticketFilter.priority &&
				responsibleEmail == ticketFilter.responsibleEmail &&
				group == ticketFilter.group &&
				creatorEmail == ticketFilter.creatorEmail &&
				location == ticketFilter.location &&
				category == ticketFilter.category &&
				startDueDate == ticketFilter.startDueDate &&
				endDueDate == ticketFilter.endDueDate &&
				startCreationDate == ticketFilter.startCreationDate &&
				endCreationDate == ticketFilter.endCreationDate &&
				hasSameTags(ticketFilter.tags)
	}

	/**
	 * Compares the tags as sets, so order and duplicates are ignored: ["a", "a", "b"] matches
	 * ["b", "a"].
	 */
	fun hasSameTags(newTags: List<String>): Boolean {
		val newTagSet = HashSet(newTags)
		val currentTagSet = HashSet(tags)
		// Equal sizes plus containment in one direction means the two sets are equal.
		return currentTagSet.size == newTagSet.size && currentTagSet.containsAll(newTagSet)
	}
}
