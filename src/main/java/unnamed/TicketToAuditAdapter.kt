/*
 * Keeps its own mutable copy of the chosen tickets and binds each to a row with its short id, a
 * status icon and a remove button. The remove button only calls the container's
 * toggleTicketSelection with the document id, and removeTicket is what takes a row out of this
 * list. addTicket, removeTicket and updateTicket find tickets by document id and notify just the
 * affected row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.ticket.EDTicketContainerFragment

/**
 * The strip of tickets chosen for an area audit: id and status of each, with a button that takes
 * the ticket out of the selection again.
 */
class TicketToAuditAdapter(
    private val container: EDTicketContainerFragment,
    tickets: List<TicketRecord>
) : RecyclerView.Adapter<TicketToAuditAdapter.Holder>() {

    /**
     * Copied, so adds and removes here leave the caller's list unchanged.
     */
    private val tickets: MutableList<TicketRecord> = ArrayList(tickets)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ticketId: TextView = view.findViewById(R.id.audit_selected_ticket_layout_ticketId_textView)
        val status: ImageView = view.findViewById(R.id.audit_selected_ticket_layout_ticketStatus_imageView)
        val remove: ImageView = view.findViewById(R.id.audit_selected_ticket_remove_imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.audit_selected_ticket_layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val ticket = tickets[position]
        holder.ticketId.text = ticket.shortTicketId
        holder.status.setImageResource(
            when (ticket.state) {
                "created" -> R.drawable.ticket_status_yellow
                "started" -> R.drawable.ticket_status_red
                else -> R.drawable.ticket_status_green
            }
        )
        holder.remove.setOnClickListener { container.toggleTicketSelection(ticket.documentId) }
    }

    override fun getItemCount(): Int = tickets.size

    fun getTicketCount(): Int = tickets.size

    fun addTicket(ticketId: String) {
        val ticket = TicketRecord(ticketId)
        // A ticket whose document fails to load is neither added nor notified.
        if (ticket.loadFromDocument()) {
            tickets.add(ticket)
            notifyItemInserted(tickets.size - 1)
        }
    }

    fun removeTicket(ticketId: String) {
        // Only the first ticket with that id is removed, and an unknown id does nothing.
        val index = tickets.indexOfFirst { it.documentId == ticketId }
        if (index >= 0) {
            tickets.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /** Reads a saved ticket again, so its status shows as it is now. */
    fun updateTicket(ticketId: String) {
        val index = tickets.indexOfFirst { it.documentId == ticketId }
        if (index >= 0) {
            // The fresh record is stored even when loadFromDocument reports failure, unlike in
            // addTicket.
            tickets[index] = TicketRecord(ticketId).also { it.loadFromDocument() }
            notifyItemChanged(index)
        }
    }
}
