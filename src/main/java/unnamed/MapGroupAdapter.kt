/*
 * Shows map groups and their maps as one flat RecyclerView list, where each group row can open to
 * show its maps beneath it. itemList holds the rows: a collapsed group keeps its map nodes in
 * children, and when it is expanded those nodes are moved into itemList right after it and
 * children is set to null. The constructor, setGroups and applyFilter rebuild the nodes from
 * groups or a filtered subset, then expand the first group. A tap on a group closes whichever
 * group is open before opening the tapped one. Map taps go to the fragment, which owns the
 * selection state that binding reads back.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import com.dradenia.model.ticket.EDMapGroup
import com.dradenia.model.ticket.EDMapSubGroup
import java.util.Locale

/**
 * groups is kept by reference, so setGroups clears and refills the caller's list. A null list
 * makes rebuildItems show a toast and makes setGroups throw.
 */
class MapGroupAdapter(
    val context: GroupSearchFragment,
    private val groups: MutableList<EDMapGroup>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order; a node's index here is its adapter position.
     */
    private val itemList = ArrayList<ItemNode>()

    init {
        // Order matters: rebuildItems leaves every group collapsed with its maps in children, so
        // expandFirstGroup has nodes to move.
        rebuildItems()
        expandFirstGroup()
    }

    companion object {
        /**
         * Returned by getItemViewType. onCreateViewHolder builds a group row for VIEW_TYPE_GROUP
         * and a map row for any other value.
         */
        const val VIEW_TYPE_GROUP = 1
        const val VIEW_TYPE_MAP = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_GROUP) {
            val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.audit_map_group_layout, parent, false)
            GroupViewHolder(view)
        } else {
            val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.audit_map_group_maps_list_item, parent, false)
            MapViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int = itemList[position].type

    override fun getItemCount(): Int = itemList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val node = itemList[position]
        when (node.type) {
            VIEW_TYPE_GROUP -> {
                val g = holder as GroupViewHolder
                g.node = node
                g.nameView.text = node.group!!.edMapGroupName.toString()
                updateArrow(g, node)
            }

            VIEW_TYPE_MAP -> {
                val m = holder as MapViewHolder
                // The map with this id shows a localized label instead of its own name.
                if (node.subGroup!!.edMapId == "EDGeomapMapID") {
                    m.nameView.text = context.resources.getString(R.string.m_lbl_geomap)
                } else {
                    // Puts a line break after each run of 100 characters, so a 250-character name
                    // becomes lines of 100, 100 and 50.
                    m.nameView.text = node.subGroup!!.edMapName.replace("(.{100})".toRegex(), "$1\n")
                }
                // Selection is read from the model on every bind, so a map tap only needs a redraw
                // to move the mark. INVISIBLE keeps the icon's space in the layout.
                if (node.subGroup!!.isMapSelected) m.selectionView.visibility = View.VISIBLE
                else m.selectionView.visibility = View.INVISIBLE
            }
        }
    }

    private fun updateArrow(g: GroupViewHolder, node: ItemNode) {
        // children == null means expanded, so an open group gets the up arrow and a collapsed one
        // gets the down arrow.
        if (node.children == null) g.arrow.setImageResource(R.drawable.audit_map_group_drop_up)
        else g.arrow.setImageResource(R.drawable.audit_map_group_drop_down)
    }

    private fun expandFirstGroup() {
        // If the first node's children is already null, the !! throws before any insert and the
        // catch leaves itemList as it was.
        try {
            if (itemList.isNotEmpty()) {
                val firstGroup = itemList[0]
                var insertPos = 1
                for (child in firstGroup.children!!) {
                    itemList.add(insertPos, child)
                    insertPos++
                }
                firstGroup.children = null
                notifyItemChanged(0)
                // With three maps, the children land at positions 1 to 3 and insertPos ends at 4,
                // so 3 rows are reported as inserted.
                notifyItemRangeInserted(1, insertPos - 1)
            }
        } catch (_: Exception) {
        }
    }

    private fun rebuildItems() {
        // Every group is rebuilt collapsed, with all its maps held in children. A group with no
        // maps still gets a row.
        itemList.clear()
        if (groups != null) {
            for (group in groups) {
                val gNode = ItemNode(VIEW_TYPE_GROUP, group)
                gNode.children = ArrayList()
                for (sub in group.listEDMapSubGroup) {
                    gNode.children!!.add(ItemNode(VIEW_TYPE_MAP, sub))
                }
                itemList.add(gNode)
            }
            // Lets the fragment show or hide its result view depending on whether any group row
            // exists.
            context.setResultVisible(itemList.isNotEmpty())
        } else {
            Toast.makeText(context.context, "No maps are available", Toast.LENGTH_LONG).show()
        }
    }

    private fun toggleGroup(g: GroupViewHolder, node: ItemNode) {
        // Expanded group: pull the run of map rows that follows it back into children.
        if (node.children == null) {
            node.children = ArrayList()
            // g.node is the node set at the last bind. indexOf compares by reference here, because
            // ItemNode does not override equals.
            val groupIdx = itemList.indexOf(g.node)
            var removed = 0
            var next = groupIdx + 1
            // removeAt(next) shifts the following row into next, so next stays at groupIdx + 1.
            // The loop stops at the next group row or at the end of the list.
            while (next < itemList.size && itemList[next].type == VIEW_TYPE_MAP) {
                node.children!!.add(itemList.removeAt(next))
                removed++
            }
            notifyItemRangeRemoved(next, removed)
            // The full redraw after the range notification rebinds every row, which also refreshes
            // this group's arrow.
            notifyDataSetChanged()
        } else {
            // Only one group stays open. The open one is collapsed first, which can shift this
            // group up, so its index is looked up after that.
            collapseExpanded()
            val groupIdx = itemList.indexOf(g.node)
            val insertPos = groupIdx + 1
            var idx = insertPos
            for (child in node.children!!) {
                itemList.add(idx, child)
                idx++
            }
            node.children = null
            // idx - groupIdx - 1 is the number of children inserted. For example, a group at 2
            // with 3 maps gives idx 6 and a count of 3.
            notifyItemRangeInserted(insertPos, idx - groupIdx - 1)
            notifyDataSetChanged()
        }
    }

    private fun collapseExpanded() {
        // The first node with null children is the open group, because its map rows, which also
        // have null children, come after it. The method returns right after changing itemList, so
        // the loop never continues over the modified list.
        for (node in itemList) {
            if (node.children == null) {
                val groupPos = itemList.indexOf(node)
                node.children = ArrayList()
                var insertPos = groupPos + 1
                var removed = 0
                while (insertPos < itemList.size && itemList[insertPos].type == VIEW_TYPE_MAP) {
                    node.children!!.add(itemList.removeAt(insertPos))
                    removed++
                }
                notifyItemRangeRemoved(insertPos, removed)
                return
            }
        }
    }

    fun setGroups(edMapGroupList: List<EDMapGroup>) {
        // Replaces the adapter's groups in place, then rebuilds the rows, reopens the first group
        // and redraws everything.
        groups!!.clear()
        groups.addAll(edMapGroupList)
        rebuildItems()
        expandFirstGroup()
        notifyDataSetChanged()
    }

    fun applyFilter(searchQuery: String, searchFlag: Int) {
        // An empty query or flag -1 shows all groups. Flag 1 filters by group name, 2 by map name
        // and 3 by tag. Any other flag leaves itemList as it was before the first group is
        // expanded.
        if (searchQuery.isNotEmpty()) {
            when (searchFlag) {
                -1 -> rebuildItems()
                3 -> filterByTag(searchQuery)
                1 -> filterByGroupName(searchQuery)
                2 -> filterByName(searchQuery)
            }
        } else {
            rebuildItems()
        }
        expandFirstGroup()
        notifyDataSetChanged()
    }

    /**
     * Matching is a case-insensitive substring test in the default locale. A group row is created
     * only when its first matching map is found, so groups without matches are dropped.
     */
    private fun filterByTag(searchQuery: String) {
        if (groups != null) {
            if (searchQuery.isNotEmpty()) {
                itemList.clear()
                for (group in groups) {
                    var gNode: ItemNode? = null
                    for (sub in group.listEDMapSubGroup) {
                        for (tag in sub.mapTagsList) {
                            if (tag.lowercase(Locale.getDefault()).contains(searchQuery.lowercase(Locale.getDefault()))) {
                                if (gNode == null) {
                                    gNode = ItemNode(VIEW_TYPE_GROUP, group)
                                    gNode.children = ArrayList()
                                    itemList.add(gNode)
                                }
                                val mNode = ItemNode(VIEW_TYPE_MAP, sub)
                                gNode.children!!.add(mNode)
                                // One matching tag is enough: break ends the tag loop so the map
                                // is not added once for every tag that matches.
                                break
                            }
                        }
                    }
                }
                context.setResultVisible(itemList.isNotEmpty())
            } else {
                Toast.makeText(context.context, "Please enter text to search", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Same scheme as filterByTag but tests each map's name, so a group keeps only its matching
     * maps.
     */
    private fun filterByName(searchQuery: String) {
        if (groups != null) {
            if (searchQuery.isNotEmpty()) {
                itemList.clear()
                for (group in groups) {
                    var gNode: ItemNode? = null
                    for (sub in group.listEDMapSubGroup) {
                        if (sub.edMapName.lowercase(Locale.getDefault()).contains(searchQuery.lowercase(Locale.getDefault()))) {
                            if (gNode == null) {
                                gNode = ItemNode(VIEW_TYPE_GROUP, group)
                                gNode.children = ArrayList()
                                itemList.add(gNode)
                            }
                            gNode.children!!.add(ItemNode(VIEW_TYPE_MAP, sub))
                        }
                    }
                }
                context.setResultVisible(itemList.isNotEmpty())
            } else {
                Toast.makeText(context.context, "Please enter text to search", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Matches on the group name and keeps a matching group with all its maps, even ones whose
     * names do not match.
     */
    private fun filterByGroupName(searchQuery: String) {
        if (groups != null) {
            if (searchQuery.isNotEmpty()) {
                itemList.clear()
                for (group in groups) {
                    if (group.edMapGroupName.lowercase(Locale.getDefault()).contains(searchQuery.lowercase(Locale.getDefault()))) {
                        val gNode = ItemNode(VIEW_TYPE_GROUP, group)
                        gNode.children = ArrayList()
                        for (sub in group.listEDMapSubGroup) {
                            gNode.children!!.add(ItemNode(VIEW_TYPE_MAP, sub))
                        }
                        itemList.add(gNode)
                    }
                }
                context.setResultVisible(itemList.isNotEmpty())
            } else {
                Toast.makeText(context.context, "Please enter text to search", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Row for a group. node is assigned in onBindViewHolder and used by toggleGroup to find the
     * group's current index.
     */
    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var node: ItemNode? = null
        var nameView: TextView = itemView.findViewById(R.id.audit_map_group_layout_groupName_textView)
        var arrow: ImageView = itemView.findViewById(R.id.audit_map_group_layout_dropDown_imageView)

        init {
            initTypeface()
            bindClick(itemView)
        }

        private fun initTypeface() {
            // Loads the font from assets each time a holder is created.
            nameView.typeface = Typeface.createFromAsset(itemView.context.assets, "Roboto-Medium.ttf")
        }

        private fun bindClick(itemView: View) {
            // adapterPosition gives the row's current index, which can differ from the position it
            // was bound at after inserts and removals.
            itemView.setOnClickListener { toggleGroup(this, itemList[adapterPosition]) }
        }
    }

    inner class MapViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.audit_map_group_maps_list_item_mapName_textView)
        val selectionView: ImageView = view.findViewById(R.id.audit_map_group_maps_list_item_mapSelection_imageView)

        init {
            initTypeface()
            bindClick(view)
        }

        private fun initTypeface() {
            nameView.typeface = Typeface.createFromAsset(context.context!!.assets, "Roboto-Medium.ttf")
        }

        private fun bindClick(itemView: View) {
            itemView.setOnClickListener {
                // The fragment handles the selection, and the full redraw then re-reads
                // isMapSelected for every map row.
                context.onSubGroupSelected(itemList[adapterPosition].subGroup as EDMapSubGroup)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * One row of itemList. type says whether group or subGroup is set, and each constructor sets
     * only the matching one.
     */
    inner class ItemNode {
        var type: Int = 0
        var group: EDMapGroup? = null
        var subGroup: EDMapSubGroup? = null

        // null while the group is expanded and its maps sit in itemList
        var children: MutableList<ItemNode>? = null

        constructor(type: Int, group: EDMapGroup) {
            this.type = type
            this.group = group
        }

        constructor(type: Int, subGroup: EDMapSubGroup) {
            this.type = type
            this.subGroup = subGroup
        }
    }
}
