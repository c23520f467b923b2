/*
 * Builds the MapGroup list for tagged groups and reports it through callback. It adds ownGroupId
 * to the tagged set, may add a geomap group, then walks every row of enumerator. For each row it
 * counts tickets with countWithFilter, and for each included group it asks fetchMapsForTags to
 * append a MapGroup through GroupRowFallbackCallback. The final emptiness check sees only entries
 * added by the time fetchMapsForTags returns. The enumerator is consumed by the loop.
 */
package unnamed

import com.couchbase.lite.Database
import com.couchbase.lite.QueryEnumerator
import com.couchbase.lite.QueryRow
import com.dradenia.edcontrols.R
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class GroupLookupTask(
    private val ownGroupId: String?,
    private val repository: DocumentRepository,
    private val database: Database,
    private val userKey: String,
    private val tagList: ArrayList<String>,
    private val enumerator: QueryEnumerator,
    private val projectId: String?,
    private val callback: DocumentRepository.GroupCallback?
) : AbstractLambda<Unit>(3), Function3<HashSet<String>, HashSet<String>, HashSet<String>, Unit> {

    override fun invoke(
        taggedGroupIds: HashSet<String>,
        mapTagMapIds: HashSet<String>,
        ticketTagMapIds: HashSet<String>
    ) {
        // Mutates the caller's set, which is also the set later copied into the callback's list.
        if (ownGroupId != null && !taggedGroupIds.contains(ownGroupId)) {
            taggedGroupIds.add(ownGroupId)
        }

        val mapGroups = ArrayList<MapGroup>()
        // The result is compared with the same string passed in as the key; equality makes every
        // group below qualify.
        val userRole = DocumentRepository.resolveUserKeyOf(repository, "IB.EdBundle.Document.Ticket") as String
        val isReporter = SessionManager.getSharedInstance().hasAccessFor(
            AppConfig.getInstance().getSession().getUser().getProjectId()
        )

        // The geomap group is considered only when the module is enabled and its id is among the
        // tagged groups.
        val hasGeoMap =
            SessionManager.getSharedInstance().hasGeoMapModule() &&
                    taggedGroupIds.contains("EDGeomapGroupID")
        if (hasGeoMap) {
            val groupName = SessionManager.getSharedInstance().getResourceString(R.string.m_lbl_geomap)
            val countAll = DocumentRepository.countWithFilter(
                repository, database,
                DocumentRepository.getTicketCountView(repository),
                listOf<Any?>(
                    false, userKey,
                    "EDGeomapGroupID",
                ),
                listOf<Serializable>(
                    false, userKey,
                    "EDGeomapGroupID",
                    HashMap<String, Any>(),
                ),
                3,
                null,
                tagList,
            )
            // The second query, with the leading flag true instead of false, runs only when the
            // role differs and countAll is 0.0; otherwise countClosed is 0.0 and no query is made.
            val countClosed = if (userRole != "IB.EdBundle.Document.Ticket" && countAll == 0.0)
                DocumentRepository.countWithFilter(
                    repository, database,
                    DocumentRepository.getTicketCountView(repository),
                    listOf<Any?>(
                        true, userKey,
                        "EDGeomapGroupID",
                    ),
                    listOf<Serializable>(
                        true, userKey,
                        "EDGeomapGroupID",
                        HashMap<String, Any>(),
                    ),
                    3,
                    null,
                    tagList,
                )
            else
                0.0

            // For example, with a different role, countAll 0.0 and countClosed 2.0, the group is
            // included with sortKey 0.0.
            val include = userRole == "IB.EdBundle.Document.Ticket" ||
                    countAll > 0.0 ||
                    countClosed > 0.0

            if (include) {
                val group = MapGroup("EDGeomapGroupID",groupName)
                // sortKey takes the count from the false-flag query, never the closed count.
                group.sortKey = countAll
                mapGroups.add(group)
            }
        }

        while (enumerator.hasNext()) {
            val row  = enumerator.next() as QueryRow
            val groupId  = row.sourceDocumentId
            // Rows whose source document is not a tagged group are skipped before any count is
            // queried.
            if (!taggedGroupIds.contains(groupId)) continue

            // Unlike the geomap query, this one passes mapTagMapIds as the filter instead of null.
            val countAll = DocumentRepository.countWithFilter(
                repository, database,
                DocumentRepository.getTicketCountView(repository),
                listOf<Any?>(
                    false, userKey,
                    groupId,
                ),
                listOf<Serializable>(
                    false, userKey,
                    groupId,
                    HashMap<String, Any>(),
                ),
                3,
                mapTagMapIds,
                tagList,
            )
            // Reporters skip the second query because the when below includes them regardless of
            // the counts.
            val countClosed = if (userRole != "IB.EdBundle.Document.Ticket" && !isReporter && countAll == 0.0)
                DocumentRepository.countWithFilter(
                    repository, database,
                    DocumentRepository.getTicketCountView(repository),
                    listOf<Any?>(
                        true, userKey,
                        groupId,
                    ),
                    listOf<Serializable>(
                        true, userKey,
                        groupId,
                        HashMap<String, Any>(),
                    ),
                    3,
                    mapTagMapIds,
                    tagList,
                )
            else
                0.0

            // Conditions are checked in order: role match or a positive count, then reporter
            // access, and last only the own group; for example, a non-reporter with both counts
            // 0.0 is included only when groupId equals ownGroupId.
            val shouldInclude = when {
                userRole ==  "IB.EdBundle.Document.Ticket"
                        || countAll > 0.0
                        || countClosed > 0.0          -> true
                isReporter                              -> true
                else                                -> ownGroupId != null && groupId == ownGroupId
            }

            if (shouldInclude) {
                // Passing ownGroupId as the fallback lets the own group appear even when it has no
                // tickets.
                DocumentRepository.fetchMapsForTags(
                    repository,
                    database,
                    groupId,
                    mapTagMapIds,
                    ticketTagMapIds,
                    tagList,
                    projectId,
                    GroupRowFallbackCallback(
                        row,
                        groupId,
                        countAll,
                        mapGroups,
                        ownGroupId,
                    )
                )
            }
        }

        // onResult gets list copies of both sets; with a null callback the outcome is dropped
        // either way.
        if (mapGroups.isNotEmpty()) {
            callback?.onResult(
                mapGroups,
                ArrayList(taggedGroupIds),
                ArrayList(mapTagMapIds),
            )
        } else {
            callback?.onError("Error in groups retrive")
        }
    }
}
