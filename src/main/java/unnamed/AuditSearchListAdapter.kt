/*
 * Keeps its own list of AuditDocument rows, filled by updateItems and emptied by clear. Each row
 * shows the audit's display id, name, last-modified time and prefix. Taps are reported back to the
 * owning AuditSearchFragment, and highlightItem sets which audit id is drawn grey.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R

/** The audits a text search found: a tap opens the audit, the swiped print action prints it; the opened one stays highlighted. */
class AuditSearchListAdapter(private val fragment: AuditSearchFragment, audits: ArrayList<*>) : RecyclerView.Adapter<AuditSearchListAdapter.Row>() {
    private val items = ArrayList<AuditDocument>()
    private var highlightedId: String? = null

    init {
        updateItems(audits)
    }

    /**
     * Appends rather than replaces, so a new result set needs clear first. Each element must be an
     * AuditDocument, or the cast throws.
     */
    fun updateItems(audits: ArrayList<*>) {
        audits.forEach { items.add(it as AuditDocument) }
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun isListEmpty() = items.isEmpty()

    fun highlightItem(documentId: String) {
        highlightedId = documentId
        // Rebinding every row also repaints the previously highlighted row as transparent.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.fragment_audit_list_item, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val audit = items[position]
        holder.itemView.findViewById<TextView>(ResourceIds.fragment_audit_list_item_textView_id).text = audit.displayId
        holder.itemView.findViewById<TextView>(ResourceIds.fragment_audit_list_item_auditTitleTextView).text = audit.name
        holder.itemView.findViewById<TextView>(ResourceIds.fragment_audit_list_item_createdTimeTextView).text = audit.lastModified
        holder.itemView.findViewById<TextView>(ResourceIds.fragment_audit_list_item_mapsNamesTextView).text = audit.prefix
        // Set on every bind because recycled views keep the colour of the row they showed before.
        holder.itemView.setBackgroundColor(if (audit.id == highlightedId) Color.LTGRAY else Color.TRANSPARENT)
        holder.itemView.findViewById<View>(ResourceIds.fragment_audit_list_item_foreground_container_view).setOnClickListener { fragment.notifyAuditIdSelected(audit.id!!) }
        // The print area also reports the name, with an empty string for an audit that has none.
        holder.itemView.findViewById<View>(ResourceIds.fragment_audit_list_item_printOnSwipe_container_view).setOnClickListener { fragment.notifyAuditSelected(audit.id!!, audit.name ?: "") }
    }

    class Row(view: View) : RecyclerView.ViewHolder(view)
}
