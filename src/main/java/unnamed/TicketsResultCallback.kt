/*
 * Adapts repository query results to the (tickets, error) callback: errors pass a null list, and
 * successes cast the result to a ticket list.
 */
package unnamed

internal class TicketsResultCallback(
    private val callback: ((ArrayList<TicketRef>?, String?) -> Unit)?
) : DocumentRepository.QueryCallback {

    override fun onError(errorMessage: String) {
        callback?.invoke(null, errorMessage)
    }

    override fun onSuccess(obj: Any) {
        val ticketRefs = obj as ArrayList<TicketRef>
        callback?.invoke(ticketRefs, null)
    }
}
