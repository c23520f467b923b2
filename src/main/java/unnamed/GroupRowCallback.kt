/*
 * Appends a MapGroup for groupId to the shared groups list when the query result is non-empty,
 * using element 1 of the row's key as its title and rowCount as sortKey. Empty results add
 * nothing, and errors are only printed.
 */
package unnamed

import com.couchbase.lite.QueryRow

class GroupRowCallback(
    private val row: QueryRow,
    private val groupId: String?,
    private val rowCount: Double,
    private val groups: ArrayList<MapGroup>
) : DocumentRepository.QueryCallback {

    override fun onSuccess(result: Any) {
        val items = result as ArrayList<*>
        if (items.isNotEmpty()) {
            val rowKey = row.key
            val mapKeyList = rowKey as List<*>
            // The row key must be a list with a String at index 1, otherwise the cast or index
            // throws out of onSuccess.
            val topFile = mapKeyList[1] as String

            val mGroup = MapGroup(groupId, topFile)
            mGroup.sortKey = rowCount
            mGroup.tickets = items
            groups.add(mGroup)
        }
    }

    override fun onError(errorMessage: String) {
        println("Error Message in MapGroups = $errorMessage")
    }
}
