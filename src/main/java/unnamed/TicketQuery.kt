package unnamed

import com.couchbase.lite.Database
import com.couchbase.lite.Query
import com.couchbase.lite.QueryEnumerator
import com.couchbase.lite.QueryRow
import com.couchbase.lite.View
import java.util.Date

class TicketQuery : PagedLoader() {

    var query: Query? = null
    var sort: TicketSort? = null
        set(value) {
            // another sort field or direction needs a new query
            if (field?.fieldName !== value?.fieldName) {
                query = null
            } else if (field?.isDescending != value?.isDescending) {
                query = null
            }
            field = value
        }
    private var filter: TicketFilter? = null
    private var startKeys: List<*>? = null
    var startDocId: String? = null
    var searchText: String? = null
    private var tags: List<String>? = null

    override fun refresh() {
        // Clearing the resume point makes the next page start again from the key range built from
        // the project and the filter.
        startKeys = null
        startDocId = null
        super.refresh()
    }

    override fun loadPage(
        page: Int,
        onCompletion: (ArrayList<*>, String) -> Unit
    ) {
        // A non-null search text takes the project-only key range and matches rows with
        // matchesSearch; the filter and its archived flag are not used on that path.
        if (searchText != null) {
            loadFromStartKeys(onCompletion)
        } else {
            applyFilters(onCompletion)
        }
    }

    fun applyFilters(
        onCompletion: (ArrayList<*>, String) -> Unit
    ) {
        val projectId = DocumentRepository.getDatabase().projectId
        val isArchived = filter?.isArchived
        // Due-date order is inverted against the sort flag here, and a missing direction on a
        // due-date sort counts as descending. Other fields default to descending when no direction
        // is given.
        val descending = if (sort?.fieldName == "dueDate" && sort?.isDescending == null) {
            true
        } else if (sort?.fieldName == "dueDate") {
            !(sort?.isDescending!!)
        } else {
            sort?.isDescending ?: true
        }
        runQuery(
            startKeys ?: if (descending) listOf(
                projectId,
                isArchived,
                HashMap<String, String>()
            ) else listOf(projectId, isArchived),

            if (descending) listOf(
                projectId,
                isArchived
            ) else listOf(
                projectId,
                isArchived,
                HashMap<String, String>()
            ),
            onCompletion
        )
    }

    fun loadFromStartKeys(
        onCompletion: (ArrayList<*>, String) -> Unit
    ) {
        val projectId = DocumentRepository.getDatabase().projectId

        runQuery(
            startKeys ?: if (isQueryDescending()) listOf(
                projectId,
                HashMap<String, String>()
            ) else listOf(projectId),

            if (isQueryDescending())
                listOf(projectId)
            else
                listOf(projectId, HashMap<String, String>()), onCompletion
        )
    }


    private fun isQueryDescending(): Boolean =
        if (sort?.fieldName == "dueDate") !(sort?.isDescending ?: false) else sort?.isDescending ?: true

    fun setFilter(filter: TicketFilter?) {
        this.filter = filter
    }

    fun setTags(tags: List<String>?) {
        this.tags = tags
    }

    fun hasTag(mapId: String): Boolean {
        tags?.let {
            return it.contains(mapId)
        }
        return false
    }

    fun runQuery(
        startKeys: List<*>?,
        endKeys: List<*>?,
        onCompletion: ((ArrayList<*>, String) -> Unit)?
    ) {

        if (this.query == null) createQuery(DocumentRepository.getDatabase().database)

        query?.mapOnly = true
        query?.startKey = startKeys
        query?.endKey = endKeys
        if (startDocId != null)
            query?.startKeyDocId = startDocId
        try {
            this.query?.let {
                // due dates run against the sort flag
                it.descending = isQueryDescending()
            }
        } catch (err: Exception) {
            err.message
        }
        query?.limit = pageSize
        // the first row of a following page is the last row of the previous one
        query?.skip = if (startDocId == null) 0 else 1
        applySearchFilter()
        // The query filters rows with a post-filter and reads every emitted row until the
        // enumerator is empty, so a page can hold fewer than pageSize tickets even when more rows
        // exist past the limit.
        val resultSet = query?.run() as QueryEnumerator
        val resultSlice = ArrayList<TicketRecord>(3)
        var lastRow: QueryRow? = null
        while (resultSet.hasNext()) {
            lastRow = resultSet.next() as QueryRow
            val ticket = toTicket(lastRow) ?: continue
            resultSlice.add(ticket)
        }
        if (resultSlice.size == pageSize) {

            // Paging resumes from the key and document id of the last row read, and only when the
            // page came back full; a short page leaves startKeys and startDocId unchanged.
            this.startKeys = lastRow?.key as List<*>
            this.startDocId = lastRow?.sourceDocumentId
        }

        onCompletion?.invoke(resultSlice, "NO ERROR...")
    }

    fun createQuery(database: Database) {

        // An unset sort falls to the else view, whose value layout is read by position in toTicket
        // and matchesSearch.
        val view = when (sort?.fieldName ?: false) {
            "title" -> ViewRegistry.ticketView(database, "title")
            "author" -> ViewRegistry.ticketView(database, "author")
            "dueDate" -> ViewRegistry.ticketView(database, "dueDate")
            "creationDate" -> ViewRegistry.ticketView(database, "creationDate")
            "lastModifiedDate" -> ViewRegistry.ticketView(database, "lastModifiedDate")
            else -> ViewRegistry.ticketView(database, "default")
        }
        this.query = (view as View).createQuery()
    }

    fun toTicket(row: QueryRow): TicketRecord? {

        val ticket = TicketRecord(row.sourceDocumentId)
        // A ticket is selected when its id is among the tickets chosen for the audit.
        ticket.isSelected = hasTag(ticket.documentId.toString())
        val key = row.key as List<*>
        val value = row.value as List<*>
        // Value and key positions depend on the view picked in createQuery; the sorted field sits
        // at key[2] on the date views, so it is read from there rather than from the value.
        when (sort?.fieldName ?: false) {
            "title" -> {
                ticket.loadFromQueryRow(row, value[8] as String, value[7] as String)
            }
            "author" -> {
                ticket.loadFromQueryRow(row, value[8] as String, value[7] as String)
            }
            "dueDate" -> {
                ticket.loadFromQueryRow(row, key[2] as String, value[7] as String)
            }
            "creationDate" -> {
                ticket.loadFromQueryRow(row, value[6] as String, value[7] as String)

            }
            "lastModifiedDate" -> {
                ticket.loadFromQueryRow(row, value[7] as String, key[2] as String)


            }
            else -> {
                ticket.loadFromFields(
                    value[1] as String,
                    value[2] as String,
                    value[3] as String,
                    value[4] as String
                )
            }
        }
        return ticket
    }

    fun applySearchFilter() {
        val isSuperUser: Boolean = AccountManager.getSharedInstance()
            .isSuperUser(ConnectionManager.getInstance().activeConnection.project.roles)
        // super users are not limited to the tickets of their own account
        val accountMember = if (isSuperUser) null else AccountManager.getSharedInstance().currentAccount.email
        val searchText = this.searchText
        if (searchText != null) {
            // Ticket ids are matched against the reversed search text, while titles and the
            // other fields are matched against the raw search text.
            val reverseTicketID = searchText.reversed()
            query?.setPostFilter { row ->
                matchesSearch(
                    accountMember,
                    this,
                    reverseTicketID,
                    row
                )
            }
        } else {
            try {
                val accountGroup = filter?.groupId
                val accountMap = filter?.mapId
                val ticketId = filter?.status
                // "Select Email" is the placeholder of an unset member filter
                var responsibleEmail: String? = null
                if (!filter?.responsibleEmail.equals("Select Email")) {
                    responsibleEmail = filter?.responsibleEmail
                }
                var creatorEmail: String? = null
                var authorEmail: String? = null
                var informedEmail: String? = null
                if (!filter?.creatorEmail.equals("Select Email")) {
                    creatorEmail = filter?.creatorEmail
                }
                if (!filter?.authorEmail.equals("Select Email")) {
                    authorEmail = filter?.authorEmail
                }
                if (!filter?.informedEmail.equals("Select Email")) {
                    informedEmail = filter?.informedEmail
                }
                var lastModifierEmail: String? = null
                if (!filter?.lastModifierEmail.equals("Select Email")) {
                    lastModifierEmail = filter?.lastModifierEmail
                }
                val startModificationDate = parseDate(filter?.startModificationDate)
                val endModificationDate = parseDate(filter?.endModificationDate)
                val startCreationDate = parseDate(filter?.startCreationDate)
                val endCreationDate = parseDate(filter?.endCreationDate)
                val startDueDate = parseDate(filter?.startDueDate)
                val endDueDate = parseDate(filter?.endDueDate)
                // These casts throw when the filter or its lists are null; the catch below then
                // installs a post-filter with only the member restriction.
                val tags = filter?.tags as ArrayList<String>
                val taggedGroupIds = filter?.groupIds as ArrayList<String>
                val taggedMapIds = filter?.mapIds as ArrayList<String>
                // Each sort has its own matcher because its view lays out the row differently. The
                // date arguments are passed in each matcher's own parameter order, which differs
                // from one matcher to the next, so callers must follow the signature rather than
                // the order used here.
                when (sort?.fieldName) {
                    "lastModifiedDate" -> query?.setPostFilter { row ->
                        matchesKeyRow(
                            accountMember, accountGroup, accountMap, tags, taggedMapIds, taggedGroupIds, ticketId,
                            responsibleEmail, lastModifierEmail, authorEmail, creatorEmail, informedEmail,
                            startCreationDate, endCreationDate,
                            startDueDate, endDueDate,
                            startModificationDate, endModificationDate,
                            row
                        )
                    }
                    "author" -> query?.setPostFilter { row ->
                        matchesValueRow(
                            accountMember, accountGroup, accountMap, tags, taggedMapIds, taggedGroupIds, ticketId,
                            responsibleEmail, lastModifierEmail, authorEmail, informedEmail, creatorEmail,
                            startCreationDate, endCreationDate,
                            startModificationDate, endModificationDate,
                            startDueDate, endDueDate,
                            row
                        )
                    }
                    "title" -> query?.setPostFilter { row ->
                        matchesValueRowInformedLast(
                            accountMember, accountGroup, accountMap, tags, taggedMapIds, taggedGroupIds, ticketId,
                            responsibleEmail, lastModifierEmail, authorEmail, creatorEmail, informedEmail,
                            startCreationDate, endCreationDate,
                            startModificationDate, endModificationDate,
                            startDueDate, endDueDate,
                            row
                        )
                    }
                    "creationDate" -> query?.setPostFilter { row ->
                        matchesKeyRowCreator(
                            accountMember, accountGroup, accountMap, tags, taggedMapIds, taggedGroupIds, ticketId,
                            responsibleEmail, lastModifierEmail, authorEmail, creatorEmail, informedEmail,
                            startDueDate, endDueDate,
                            startModificationDate, endModificationDate,
                            startCreationDate, endCreationDate,
                            row
                        )
                    }
                    "dueDate" -> query?.setPostFilter { row ->
                        matchesKeyRowDue(
                            accountMember, accountGroup, accountMap, tags, taggedMapIds, taggedGroupIds, ticketId,
                            responsibleEmail, lastModifierEmail, authorEmail, creatorEmail, informedEmail,
                            startCreationDate, endCreationDate,
                            startModificationDate, endModificationDate,
                            startDueDate, endDueDate,
                            row
                        )
                    }
                }
            } catch (err: Exception) {
                err.message
                query?.setPostFilter { row ->
                    matchesSearch(accountMember, this, "", row)
                }
            }
        }
    }

    companion object {
        // "yyyy-MM-dd" dates of the filter; null or unreadable gives no bound
        fun parseDate(date: String?): Date? =
            date?.let { java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(it, java.text.ParsePosition(0)) }

        // A ticket's date (its day, read from the ISO timestamp) is in range when it is on or
        // between the given days; with a bound set, a ticket without that date is out.
        fun isDateInRange(date: String?, start: Date?, end: Date?): Boolean {
            if (start == null && end == null) return true
            val day = parseDate(date?.take(10)) ?: return false
            return (start == null || !day.before(start)) && (end == null || !day.after(end))
        }

        @JvmStatic
        fun matchesValueRow(
            accountMember: String?,
            accountGroup: String?,
            accountMap: String?,
            tags: ArrayList<String>,
            taggedMapIds: ArrayList<String>,
            taggedGroupIds: ArrayList<String>,
            ticketId: String?,
            responsibleEmail: String?,
            lastModifierEmail: String?,
            authorEmail: String?,
            informedEmail: String?,
            creatorEmail: String?,
            startCreationDate: Date?, endCreationDate: Date?,
            startModificationDate: Date?, endModificationDate: Date?,
            startDueDate: Date?, endDueDate: Date?,
            row: QueryRow
        ): Boolean {
            var resp = true
            val key = row.value as List<*>
            // Member filter - compare the user emails
            if (accountMember != null)
                resp = resp && (key[0] as ArrayList<*>).contains(accountMember)

            // Groups filter - compare the group ID
            if (accountGroup != null)
                resp = resp && accountGroup == key[1]

            // Map filter - compare the map ID
            if (accountMap != null)
                resp = resp && accountMap == key[2]

            // tag filter. the ticket shares a tag or its map is one of the tagged maps
            if (tags.isNotEmpty() || taggedMapIds.isNotEmpty())
                // With only tagged maps given, the intersection with an empty tag list is empty,
                // so a row passes on its map alone.
                resp = resp
                        && (!(key[9] as ArrayList<String>).intersect(tags).isEmpty()
                        || taggedMapIds.contains(key[2]))

            // group filter. the ticket group is one of the tagged groups
            if (taggedGroupIds.isNotEmpty())
                resp = resp && taggedGroupIds.contains(key[1])

            // ticketId filter
            if (ticketId != null)
                resp = resp && ticketId == key[3]

            // filter by responsible member
            if (responsibleEmail != null)
                resp = resp && responsibleEmail == key[4]

            // filter by last modifier
            if (lastModifierEmail != null)
                resp = resp && lastModifierEmail == key[5]


            // filter by author
            if (authorEmail != null)
                resp = resp && (key[10] as ArrayList<*>).contains(authorEmail)

            // filter by informed member
            if (informedEmail != null)
                resp = resp && (key[12] as ArrayList<*>).contains(informedEmail)

            // filter by creator
            if (creatorEmail != null)
                resp = resp && creatorEmail == key[11]


            // check creation date is between the provided start and end dates
            resp = resp && isDateInRange(
                key[6] as String,
                startCreationDate,
                endCreationDate
            )

            // check modification date is between the provided start and end dates
            resp = resp && isDateInRange(
                key[7] as String,
                startModificationDate,
                endModificationDate
            )

            // check due date is between the provided start and end dates
            resp = resp && isDateInRange(
                key[8] as String,
                startDueDate,
                endDueDate
            )

            return resp
        }
        @JvmStatic
        fun matchesValueRowInformedLast(
            accountMember: String?,
            accountGroup: String?,
            accountMap: String?,
            tags: ArrayList<String>,
            taggedMapIds: ArrayList<String>,
            taggedGroupIds: ArrayList<String>,
            ticketId: String?,
            responsibleEmail: String?,
            lastModifierEmail: String?,
            authorEmail: String?,
            creatorEmail: String?,
            informedEmail: String?,
            startCreationDate: Date?, endCreationDate: Date?,
            startModificationDate: Date?, endModificationDate: Date?,
            startDueDate: Date?, endDueDate: Date?,
            row: QueryRow
        ): Boolean {
            var resp = true
            val key = row.value as List<*>
            // Member filter - compare the user emails
            if (accountMember != null)
                resp = resp && (key[0] as ArrayList<*>).contains(accountMember)

            // Groups filter - compare the group ID
            if (accountGroup != null)
                resp = resp && accountGroup == key[1]

            // Map filter - compare the map ID
            if (accountMap != null)
                resp = resp && accountMap == key[2]

            // tag filter. the ticket shares a tag or its map is one of the tagged maps
            if (tags.isNotEmpty() || taggedMapIds.isNotEmpty())
                resp = resp
                        && (!(key[9] as ArrayList<String>).intersect(tags).isEmpty()
                        || taggedMapIds.contains(key[2]))

            // group filter. the ticket group is one of the tagged groups
            if (taggedGroupIds.isNotEmpty())
                resp = resp && taggedGroupIds.contains(key[1])

            // ticketId filter
            if (ticketId != null)
                resp = resp && ticketId == key[3]

            // filter by responsible member
            if (responsibleEmail != null)
                resp = resp && responsibleEmail == key[4]

            // filter by last modifier
            if (lastModifierEmail != null)
                resp = resp && lastModifierEmail == key[5]


            // filter by author
            if (authorEmail != null)
                resp = resp && (key[10] as ArrayList<*>).contains(authorEmail)

            // filter by creator
            if (creatorEmail != null)
                resp = resp && creatorEmail == key[11]

            // filter by informed member
            if (informedEmail != null)
                resp = resp && (key[12] as ArrayList<*>).contains(informedEmail)


            // check creation date is between the provided start and end dates
            resp = resp && isDateInRange(
                key[6] as String,
                startCreationDate,
                endCreationDate
            )

            // check modification date is between the provided start and end dates
            resp = resp && isDateInRange(
                key[7] as String,
                startModificationDate,
                endModificationDate
            )

            // check due date is between the provided start and end dates
            resp = resp && isDateInRange(
                key[8] as String,
                startDueDate,
                endDueDate
            )

            return resp
        }

        @JvmStatic
        fun matchesKeyRowDue(
            accountMember: String?,
            accountGroup: String?,
            accountMap: String?,
            tags: ArrayList<String>,
            taggedMapIds: ArrayList<String>,
            taggedGroupIds: ArrayList<String>,
            ticketId: String?,
            responsibleEmail: String?,
            lastModifierEmail: String?,
            authorEmail: String?,
            creatorEmail: String?,
            informedEmail: String?,
            startCreationDate: Date?, endCreationDate: Date?,
            startModificationDate: Date?, endModificationDate: Date?,
            startDueDate: Date?, endDueDate: Date?,
            row: QueryRow
        ): Boolean {
            var resp = true
            val key = row.key as List<*>
            val value = row.value as List<*>
            // Member filter - compare the user emails
            if (accountMember != null)
                resp = resp && (value[0] as ArrayList<*>).contains(accountMember)

            // Groups filter - compare the group ID
            if (accountGroup != null)
                resp = resp && accountGroup == value[1]

            // Map filter - compare the map ID
            if (accountMap != null)
                resp = resp && accountMap == value[2]

            // tag filter. the ticket shares a tag or its map is one of the tagged maps
            if (tags.isNotEmpty() || taggedMapIds.isNotEmpty())
                resp = resp
                        && (!(value[8] as ArrayList<String>).intersect(tags).isEmpty()
                        || taggedMapIds.contains(value[2]))

            // group filter. the ticket group is one of the tagged groups
            if (taggedGroupIds.isNotEmpty())
                resp = resp && taggedGroupIds.contains(value[1])

            // ticketId filter
            if (ticketId != null)
                resp = resp && ticketId == value[3]

            // filter by responsible member
            if (responsibleEmail != null)
                resp = resp && responsibleEmail == value[4]

            // filter by last modifier
            if (lastModifierEmail != null)
                resp = resp && lastModifierEmail == value[5]


            // filter by author
            if (authorEmail != null)
                resp = resp && (value[9] as ArrayList<*>).contains(authorEmail)
            // filter by creator
            if (creatorEmail != null)
                resp = resp && creatorEmail == value[10]

            // filter by informed member
            if (informedEmail != null)
                resp = resp && (value[11] as ArrayList<*>).contains(informedEmail)


            // check creation date is between the provided start and end dates
            resp = resp && isDateInRange(
                value[6] as String,
                startCreationDate,
                endCreationDate
            )

            // check modification date is between the provided start and end dates
            resp = resp && isDateInRange(
                value[7] as String,
                startModificationDate,
                endModificationDate
            )

            // check due date is between the provided start and end dates
            resp = resp && isDateInRange(
                key[2] as String,
                startDueDate,
                endDueDate
            )


            return resp
        }
        @JvmStatic
        fun matchesKeyRowCreator(
            accountMember: String?,
            accountGroup: String?,
            accountMap: String?,
            tags: ArrayList<String>,
            taggedMapIds: ArrayList<String>,
            taggedGroupIds: ArrayList<String>,
            ticketId: String?,
            responsibleEmail: String?,
            lastModifierEmail: String?,
            authorEmail: String?,
            creatorEmail: String?,
            informedEmail: String?,
            startDueDate: Date?, endDueDate: Date?,
            startModificationDate: Date?, endModificationDate: Date?,
            startCreationDate: Date?, endCreationDate: Date?,
            row: QueryRow
        ): Boolean {
            var resp = true
            val key = row.key as List<*>
            val value = row.value as List<*>
            // Member filter - compare the user emails
            if (accountMember != null)
                resp = resp && (value[0] as ArrayList<*>).contains(accountMember)

            // Groups filter - compare the group ID
            if (accountGroup != null)
                resp = resp && accountGroup == value[1]

            // Map filter - compare the map ID
            if (accountMap != null)
                resp = resp && accountMap == value[2]

            // tag filter. the ticket shares a tag or its map is one of the tagged maps
            if (tags.isNotEmpty() || taggedMapIds.isNotEmpty())
                resp = resp
                        && (!(value[8] as ArrayList<String>).intersect(tags).isEmpty()
                        || taggedMapIds.contains(value[2]))

            // group filter. the ticket group is one of the tagged groups
            if (taggedGroupIds.isNotEmpty())
                resp = resp && taggedGroupIds.contains(value[1])

            // ticketId filter
            if (ticketId != null)
                resp = resp && ticketId == value[3]

            // filter by responsible member
            if (responsibleEmail != null)
                resp = resp && responsibleEmail == value[4]

            // filter by last modifier
            if (lastModifierEmail != null)
                resp = resp && lastModifierEmail == value[5]


            // filter by author
            if (authorEmail != null)
                resp = resp && (value[9] as ArrayList<*>).contains(authorEmail)
            // filter by creator
            if (creatorEmail != null)
                resp = resp && creatorEmail == value[10]

            // filter by informed member
            if (informedEmail != null)
                resp = resp && (value[11] as ArrayList<*>).contains(informedEmail)


            // check due date is between the provided start and end dates
            resp = resp && isDateInRange(
                value[6] as String,
                startDueDate,
                endDueDate
            )

            // check modification date is between the provided start and end dates
            resp = resp && isDateInRange(
                value[7] as String,
                startModificationDate,
                endModificationDate
            )

            // check creation date is between the provided start and end dates
            resp = resp && isDateInRange(
                key[2] as String,
                startCreationDate,
                endCreationDate
            )


            return resp
        }
        @JvmStatic
        fun matchesKeyRow(
            accountMember: String?,
            accountGroup: String?,
            accountMap: String?,
            tags: ArrayList<String>,
            taggedMapIds: ArrayList<String>,
            taggedGroupIds: ArrayList<String>,
            ticketId: String?,
            responsibleEmail: String?,
            lastModifierEmail: String?,
            authorEmail: String?,
            creatorEmail: String?,
            informedEmail: String?,
            startCreationDate: Date?, endCreationDate: Date?,
            startDueDate: Date?, endDueDate: Date?,
            startModificationDate: Date?, endModificationDate: Date?,
            row: QueryRow
        ): Boolean {
            var resp = true
            val key = row.key as List<*>
            val value = row.value as List<*>
            // Member filter - compare the user emails
            if (accountMember != null)
                resp = resp && (value[0] as ArrayList<*>).contains(accountMember)

            // Groups filter - compare the group ID
            if (accountGroup != null)
                resp = resp && accountGroup == value[1]

            // Map filter - compare the map ID
            if (accountMap != null)
                resp = resp && accountMap == value[2]

            // tag filter. the ticket shares a tag or its map is one of the tagged maps
            if (tags.isNotEmpty() || taggedMapIds.isNotEmpty())
                resp = resp
                        && (!(value[8] as ArrayList<String>).intersect(tags).isEmpty()
                        || taggedMapIds.contains(value[2]))

            // group filter. the ticket group is one of the tagged groups
            if (taggedGroupIds.isNotEmpty())
                resp = resp && taggedGroupIds.contains(value[1])

            // ticketId filter
            if (ticketId != null)
                resp = resp && ticketId == value[3]

            // filter by responsible member
            if (responsibleEmail != null)
                resp = resp && responsibleEmail == value[4]

            // filter by last modifier
            if (lastModifierEmail != null)
                resp = resp && lastModifierEmail == value[5]


            // filter by author
            if (authorEmail != null)
                resp = resp && (value[9] as ArrayList<*>).contains(authorEmail)
            // filter by creator
            if (creatorEmail != null)
                resp = resp && creatorEmail == value[10]

            // filter by informed member
            if (informedEmail != null)
                resp = resp && (value[11] as ArrayList<*>).contains(informedEmail)


            // check creation date is between the provided start and end dates
            resp = resp && isDateInRange(
                value[6] as String,
                startCreationDate,
                endCreationDate
            )

            // check due date is between the provided start and end dates
            resp = resp && isDateInRange(
                value[7] as String,
                startDueDate,
                endDueDate
            )

            // check modification date is between the provided start and end dates
            resp = resp && isDateInRange(
                key[2] as String,
                startModificationDate,
                endModificationDate
            )


            return resp
        }

        @JvmStatic
        fun matchesSearch(
            text: String?,
            ticketQuery: TicketQuery,
            reverseTicketID: String,
            row: QueryRow
        ): Boolean {
            val value = row.value as List<*>
            // text is the member email, not the search string; null means no member restriction.
            val isMemberRestrictionPassed = text == null || (value[0] as ArrayList<*>).contains(text)
            if (!isMemberRestrictionPassed)
                return false
            if (ticketQuery.searchText == null)
                return true
            println("Searching ...")
            // the search text comes lowercased, the titles and bodies as written
            return (value[1].toString().contains(reverseTicketID)
                    || value[2].toString().contains(ticketQuery.searchText as String, true)
                    || value[3].toString().contains(ticketQuery.searchText as String, true)
                    || value[4].toString().contains(ticketQuery.searchText as String, true))
        }
    }

}
