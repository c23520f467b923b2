/*
 * Loads pages of audit tasks from a Couchbase Lite view using key-based paging, where each page
 * resumes from the key and document id of the last row of the previous full page. loadPage picks a
 * text or criteria search, and each builds start and end keys for runQuery. runQuery reuses or
 * creates the cached query, sets range, order, limit and a post filter, runs it, and reports the
 * rows as tasks. Changing the sort, or switching between empty and non-empty search text, drops
 * the cached query so the next run picks a fitting view. reset clears the paging cursor.
 */
package unnamed

import com.couchbase.lite.Database
import com.couchbase.lite.Query
import com.couchbase.lite.QueryRow
import com.couchbase.lite.View

class TaskLoader : PagedLoader() {
    /**
     * Null until runQuery builds it; nulled whenever its view no longer fits the sort or search
     * mode.
     */
    var query: Query? = null

    private var sort: AuditSort? = null
    var criteria: AuditFilter? = null

    /**
     * Key of the last row of the last full page; when set, it replaces the computed start key.
     */
    var lastKey: List<Any?>? = null

    /**
     * Document id of that row, so paging can resume inside a run of equal keys.
     */
    var lastDocId: String? = null

    var searchText = ""
        set(value) {
            // Text search always uses the default view, while criteria search uses a view per sort
            // field. Only a change of emptiness therefore needs a new query; editing non-empty
            // text keeps the cached one.
            if (value.isEmpty() != field.isEmpty()) {
                query = null
            }
            field = value
        }

    

    fun runTextSearch(onCompletion: ((ArrayList<*>, String) -> Unit)?) {
        
        
        // In view key collation a map sorts after other values, so a list holding an empty map
        // bounds the top of the range. A descending query runs from it down to the empty list.
        val startKey = lastKey ?: if (sort!!.descending) listOf(HashMap<Any, Any>()) else listOf<Any?>()
        val endKey = if (sort!!.descending) listOf<Any?>() else listOf(HashMap<Any, Any>())

        runQuery(startKey, endKey, onCompletion)
    }

    private fun runCriteriaSearch(onCompletion: ((ArrayList<*>, String) -> Unit)?) {
        
        
        val projectId = DocumentRepository.getInstance().projectId

        val completed = criteria?.archived

        // Due dates flip direction, e.g. a descending dueDate sort queries ascending; runQuery
        // applies the same flip.
        val descending = if (sort?.sortField == "dueDate") !sort!!.descending else sort!!.descending
        // Keys start with the project id and archived flag, so only rows of that project and
        // completion state fall between the bounds.
        val startKey = lastKey ?: if (descending) listOf(projectId, completed, HashMap<Any, Any>()) else listOf(projectId, completed)
        val endKey = if (descending) listOf(projectId, completed) else listOf(projectId, completed, HashMap<Any, Any>())

        runQuery(startKey, endKey, onCompletion)
    }

    override fun reset() {
        // Clearing the cursor makes the next page start from the range bounds again.
        lastKey = null
        lastDocId = null
        super.reset()
    }

    override fun loadPage(page: Int, onCompletion: (ArrayList<*>, String) -> Unit) {
        if (searchText.isNotEmpty()) {
            runTextSearch(onCompletion)
        } else {
            runCriteriaSearch(onCompletion)
        }
    }

    fun runQuery(startKey: List<Any?>, endKey: List<Any?>, onCompletion: ((ArrayList<*>, String) -> Unit)?) {
        if (query == null) {
            // The query is cached and its view is chosen once; setSort clears it when the sort
            // field or direction changes, and setting searchText clears it when switching between
            // text and criteria search.
            query = createQuery(DocumentRepository.getInstance().database2)
        }

        query?.setMapOnly(true)
        query?.setStartKey(startKey)
        query?.setEndKey(endKey)
        if (lastDocId != null) {
            query?.setStartKeyDocId(lastDocId)
        }
        // Due dates are ordered opposite to the other sort fields
        query?.setDescending(if (searchText.isEmpty() && sort?.sortField == "dueDate") !sort!!.descending else sort!!.descending)
        query?.setLimit(pageSize)
        // Skip the row of the document that ended the previous page
        query?.setSkip(if (lastDocId == null) 0 else 1)

        // Rebuilt on every run, so the filter reflects the current user, text and criteria.
        applyPostFilter()

        val rows = query!!.run()
        val tasks = ArrayList<AuditDocument>(3)

        var lastRow: QueryRow? = null
        while (rows.hasNext()) {
            lastRow = rows.next()
            tasks.add(lastRow!!.toTask())
        }

        // Only a full page moves the cursor. A shorter page means the range is exhausted, and the
        // old cursor stays. For example, with pageSize 20, 20 rows advance it and 12 do not.
        if (tasks.size == pageSize) {
            lastKey = lastRow!!.key as List<Any?>
            lastDocId = lastRow!!.sourceDocumentId
        }

        onCompletion?.invoke(tasks, "NO ERROR...")
    }

    fun applyPostFilter() {
        val isSuperUser = SessionManager.getSharedInstance().hasAccountableRole(AppConfig.getInstance().currentProject.presenter.roles)
        // A null email means no participant restriction in either matcher.
        val email = if (isSuperUser) null else SessionManager.getSharedInstance().currentUser.email
        if (searchText.isNotEmpty()) {
            // The trimmed text is matched against key[3], while the other key fields are matched
            // against the untrimmed searchText.
            val reverseAuditId = searchText.trim()
            query?.setPostFilter { row -> matchesText(email, reverseAuditId, this, row) }
        } else {
            val groupIds = criteria?.templateGroupIds as ArrayList<String>
            val templateIds = criteria?.templateIds as ArrayList<String>
            val filterValue = criteria?.status

            val responsibleEmail: String? = criteria?.responsible

            val creatorEmail: String? = criteria?.creator

            val lastModifiedByEmail: String? = criteria?.lastModifiedBy

            val informedEmail: String? = criteria?.informed

            query?.setPostFilter { row -> matchesCriteria(email, groupIds, templateIds, filterValue, responsibleEmail, creatorEmail, lastModifiedByEmail, informedEmail, row) }
        }
    }

    fun createQuery(db: Database): Query {
        // The result type of the view helpers is not known here, so it is cast to View.
        val view = (if (searchText.isNotEmpty()) {
            ViewRegistry.defaultView(db)
        } else when (sort?.sortField) {
            "lastModifiedDate" -> ViewRegistry.lastModifiedDateView(db)
            "author" -> ViewRegistry.authorView(db)
            "title" -> ViewRegistry.titleView(db)
            "completionDate" -> ViewRegistry.completionDateView(db)
            "creationDate" -> ViewRegistry.creationDateView(db)
            "dueDate" -> ViewRegistry.dueDateView(db)
            else -> ViewRegistry.defaultView(db)
        }) as View

        return view.createQuery()
    }

    fun QueryRow.toTask(): AuditDocument {
        val task = AuditDocument(sourceDocumentId)

        // Criteria rows carry the task data in their value. Text search rows do not, so the
        // document is reloaded through refresh.
        if (searchText.isEmpty()) {
            task.loadFromQueryRow(this)
        } else {
            task.refresh()
        }

        return task
    }

    fun setSort(sort: AuditSort?) {
        // Any change of sort field or direction drops the cached query, because the view and key
        // order depend on both.
        if (this.sort?.sortField !== sort?.sortField || this.sort?.descending != sort?.descending) {
            query = null
        }

        this.sort = sort
    }

    companion object {
        /**
         * Key layout: 0 is the participants list, 1 is the tags list, and 2 and 3 are matched as
         * strings. The typed text comes lowercased, so every match is a substring test that ignores case.
         */
        private fun matchesText(accountablePersonEmail: String?, reverseAuditId: String, loader: TaskLoader, row: QueryRow): Boolean {
            val key = row.key as List<Any?>
            val participants = key[0] as ArrayList<*>
            val tags = key[1] as ArrayList<*>

            return (accountablePersonEmail == null || (key[0] as ArrayList<*>).contains(accountablePersonEmail))
                    && (key[3].toString().contains(reverseAuditId, true)
                    || key[2].toString().contains(loader.searchText, true)
                    || tags.any { tag -> tag.toString().contains(loader.searchText, true) }
                    || participants.any { participant -> participant.toString().contains(loader.searchText, true) })
        }

        private fun matchesCriteria(accountablePersonEmail: String?,
                                    templateGroupIds: List<Any?>,
                                    templateIds: List<Any?>,
                                    filterValue: String?,
                                    responsibleEmail: String?,
                                    creatorEmail: String?,
                                    lastModifiedByEmail: String?,
                                    informedEmail: String?,
                                    row: QueryRow): Boolean {
            val data = row.value as List<Any?>
            // Value layout is: 0 participants, 1 template group id, 2 template id, 3 status, 4
            // responsible, 5 creator, 6 last modifier, 7 informed list. A null or empty criterion
            // passes every row; for example, empty templateIds accepts any data[2].
            return (accountablePersonEmail == null || (data[0] as ArrayList<*>).contains(accountablePersonEmail))
                    && (templateGroupIds.isEmpty() || templateGroupIds.contains(data[1]))
                    && (templateIds.isEmpty() || templateIds.contains(data[2]))
                    && (filterValue == null || filterValue!!.equals(data[3]))
                    && (responsibleEmail == null || responsibleEmail.equals(data[4]))
                    && (creatorEmail == null || creatorEmail.equals(data[5]))
                    && (lastModifiedByEmail == null || lastModifiedByEmail.equals(data[6]))
                    && (informedEmail == null || (data[7] as ArrayList<*>).contains(informedEmail))
        }
    }

}
