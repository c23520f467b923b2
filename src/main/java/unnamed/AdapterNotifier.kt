package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter laid out in sections: each section has an optional header, its rows and
 * an optional ghost row (shown in place of the rows of an empty section). Subclasses give the
 * section and row counts and build and bind the three kinds of holder.
 */
abstract class AdapterNotifier : RecyclerView.Adapter<AdapterNotifier.ViewHolder>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    open class HeaderHolder(itemView: View) : ViewHolder(itemView)
    open class ItemHolder(itemView: View) : ViewHolder(itemView)
    open class GhostHolder(itemView: View) : ViewHolder(itemView)

    /**
     * row is -1 for headers and ghosts, which have no row of their own.
     */
    private class Row(val type: Int, val section: Int, val row: Int)

    /**
     * A cached flat list of positions, where null means rebuild on next use. It must be reset
     * through notifyDataChanged whenever counts change, or positions point at stale rows.
     */
    private var rows: List<Row>? = null

    abstract fun getSectionCount(): Int

    abstract fun getItemCount(section: Int): Int

    open fun hasSectionHeader(section: Int): Boolean = false

    open fun hasGhostItem(section: Int): Boolean = false

    open fun onCreateHeaderViewHolder(parent: ViewGroup, vth: Int): HeaderHolder? = null

    open fun onCreateItemViewHolder(parent: ViewGroup, vth: Int): ItemHolder? = null

    open fun onCreateGhostViewHolder(parent: ViewGroup): GhostHolder? = null

    open fun onBindHeaderViewHolder(viewHolder: HeaderHolder, section: Int, vth: Int) {}

    open fun onBindItemViewHolder(viewHolder: ItemHolder, section: Int, row: Int, column: Int) {}

    open fun onBindGhostViewHolder(viewHolder: GhostHolder, section: Int) {}

    /** The sections changed: rebuild the positions and redraw everything. */
    fun notifyDataChanged() {
        rows = null
        notifyDataSetChanged()
    }

    /** The rows of the sections changed (filtered or regrouped): rebuild the positions and redraw. */
    fun notifyItemsChanged() = notifyDataChanged()

    /**
     * Per section: the header, then the rows, then the ghost only if the section is empty. For
     * example, with headers and ghosts, sections of 2 and 0 items give H, I, I, H, G, which is 5
     * positions.
     */
    private fun rows(): List<Row> = rows ?: ArrayList<Row>().also { list ->
        for (s in 0 until getSectionCount()) {
            if (hasSectionHeader(s)) list.add(Row(HEADER, s, -1))
            val count = getItemCount(s)
            for (r in 0 until count) list.add(Row(ITEM, s, r))
            if (count == 0 && hasGhostItem(s)) list.add(Row(GHOST, s, -1))
        }
        rows = list
    }

    override fun getItemCount(): Int = rows().size

    override fun getItemViewType(position: Int): Int = rows()[position].type

    /**
     * Every view type other than HEADER and GHOST goes to the item factory.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = when (viewType) {
        HEADER -> onCreateHeaderViewHolder(parent, viewType)
        GHOST -> onCreateGhostViewHolder(parent)
        else -> onCreateItemViewHolder(parent, viewType)
    } ?: throw IllegalStateException("no holder for view type $viewType")

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = rows()[position]
        when (holder) {
            is HeaderHolder -> onBindHeaderViewHolder(holder, row.section, row.type)
            is GhostHolder -> onBindGhostViewHolder(holder, row.section)
            is ItemHolder -> onBindItemViewHolder(holder, row.section, row.row, 0)
        }
    }

    private companion object {
        const val HEADER = 0
        const val ITEM = 1
        const val GHOST = 2
    }
}
