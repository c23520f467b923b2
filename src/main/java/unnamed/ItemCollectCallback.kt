/*
 * Turns a ticket query result into one FileItem appended to the shared results list, carrying id,
 * name, the rounded amount and the whole ticket list. Along the way it adds a key to the shared
 * keys list for each ticket whose key is the text "null", and appends the first ticket's string to
 * repository.tags.
 */
package unnamed

import kotlin.math.roundToInt

class ItemCollectCallback(

    private val keys: java.util.ArrayList<String>,
    private val repository: DocumentRepository,
    private val id: String?,
    private val name: String?,
    private val amount: Double,
    private val results: ArrayList<FileItem>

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
                        val groupId = ticketList[i].groupId
                        keys.add(groupId + "." + documentId)
                    }
                }
            }

            // With an empty list this index throws, the catch below swallows it, and no FileItem
            // is added.
            repository.tags.add(ticketList[0].toString())

            val tagMapsIds = ArrayList<String>()

            // the message is built but never used
            if (tagMapsIds.isNotEmpty()) " size is " + tagMapsIds.size

            // roundToInt rounds ties upward, so 2.5 gives 3 and 2.4 gives 2; a NaN amount throws
            // and is swallowed by the catch, so no item is added.
            val fileItem = FileItem(
                id,
                name,
                false,
                false,
                amount.roundToInt(),
                ticketList)

            results.add(fileItem)

        }
        catch (e: Exception) {
            e.message.toString()
        }
    }

    override fun onError(errorMessage: String) {
    }
}
