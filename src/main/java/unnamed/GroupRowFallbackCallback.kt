/*
 * Appends a MapGroup to the shared groups list from a query result, titled by element 1 of the
 * row's key and sorted by rowCount. Besides non-empty results, it also adds a group with an empty
 * ticket list when groupId equals fallbackId. For example, with fallbackId "g1" an empty result
 * adds a group for "g1" and nothing for "g2"; a null fallbackId never matches.
 */
package unnamed

import com.couchbase.lite.QueryRow

 class GroupRowFallbackCallback(
    private val row: QueryRow,
    private val groupId: String?,
    private val rowCount: Double,
    private val groups: ArrayList<MapGroup>,
    private val fallbackId: String?
) : DocumentRepository.QueryCallback {

    override fun onSuccess(result: Any) {
        val items = result as ArrayList<*>
        if (items.isNotEmpty()) {
            // non-empty tickets → normal group
            val mapKeyList = row.key
            // The row key must be a list with a String at index 1, otherwise the cast or index
            // throws out of onSuccess.
            val topFile = (mapKeyList as List<*>)[1] as String
            val mGroup = MapGroup(groupId, topFile)
            mGroup.sortKey = rowCount.toDouble()
            mGroup.tickets = items
            groups.add(mGroup)
        }
        else if (fallbackId != null && groupId == fallbackId) { // empty tickets → if fallback matches, still include an empty group
            val mapKeyList = row.key
            val topFile = (mapKeyList as List<*>)[1] as String
            val mGroup = MapGroup(groupId, topFile)
            mGroup.sortKey = rowCount.toDouble()
            mGroup.tickets = items
            groups.add(mGroup)
        }
    }

    override fun onError(errorMessage: String) {
        println("Error Message in MapGroups = $errorMessage")
    }
}
