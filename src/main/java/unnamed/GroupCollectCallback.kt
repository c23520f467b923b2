/*
 * Builds one MapFileItem from a ticket query result and appends it to the shared results list.
 * Along the way it adds a key to the shared keys list for each ticket whose key is the text
 * "null", and appends the first ticket's string to repository.tags.
 */
package unnamed

class GroupCollectCallback(
    private val keys: java.util.ArrayList<String>,
    private val repository: DocumentRepository,
    private val groupId: String?,
    private val results: ArrayList<MapFileItem>

) : DocumentRepository.QueryCallback {


    override fun onSuccess(result: Any) {

        try {
            val ticketList = result as ArrayList<TicketItem>
            val ticketCount = ticketList.size

            if (ticketCount > 0) {
                for (i in 0 until ticketCount) {

                    // This compares against the four-character string "null", not against a null
                    // reference.
                    if (ticketList[i].key.equals("null")) {
                        val documentId = IdCodec.toKey(ticketList[i].documentId);
                        val ticketGroupId = ticketList[i].groupId

                        // For example, group id "g1" and encoded id "k9" give "g1.k9".
                        keys.add(ticketGroupId + "." + documentId)
                    }
                }
            }

            // With an empty list this index throws, the catch below swallows it, and no
            // MapFileItem is added.
            repository.tags.add(ticketList[0].toString())

            val mapItem = MapFileItem(groupId, keys)
            results.add(mapItem)

        } catch (e: Exception) {
            e.message.toString()
        }
    }

    override fun onError(errorMessage: String) {
    }
}
