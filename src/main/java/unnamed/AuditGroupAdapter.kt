/*
 * A RecyclerView adapter that shows a flat list of group header rows and, under expanded headers,
 * their subgroup rows, picking each row's layout from the item's details ordinal. setGroups fills
 * the list with header rows only. Tapping a header registers callbacks that can insert or remove
 * its subgroup rows directly after it and pass its group to the fragment. Tapping a subgroup row
 * passes a newly built EDTemplateSubGroup to the fragment. The items list is the only shared
 * state, and every position calculation relies on a header's children sitting right after it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.auditgroup.EDAuditTemplateGroupFragment
import com.dradenia.model.audits.EDTemplateSubGroup
import com.dradenia.edcontrols.R

class AuditGroupAdapter(private val templateGroupFragment: EDAuditTemplateGroupFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: MutableList<SelectableItem> = mutableListOf()

    override fun getItemViewType(position: Int): Int {
        // The view type is the ordinal of the item's details enum; onCreateViewHolder treats
        // anything other than HEADER.ordinal as a child row.
        return items[position].getDetails().ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ItemType.HEADER.ordinal) {
            // Header ViewHolder
            val headerBinding: FragmentTicketGroupBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.fragment_ticket_group,
                parent,
                false
            )
            HeaderViewHolder(headerBinding, parent)
        } else {
            // Child ViewHolder
            val childBinding: FragmentAuditSubgroupBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.fragment_audit_subgroup,
                parent,
                false
            )
            ChildViewHolder(childBinding, parent)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (item is ChildItem) {
            (holder as ChildViewHolder).let { childHolder ->
                childHolder.subBinding.item = item
                // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift
                // when checked changes.
                childHolder.iconView?.visibility = if (item.checked) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }

                // The listener is set again on every bind because holders are recycled; the lambda
                // captures the item now at this position.
                childHolder.layout?.setOnClickListener { onItemClicked(item) }
            }
        } else {
            (holder as HeaderViewHolder).let { groupHolder ->
                groupHolder.binding.item = item as GroupItem
                groupHolder.layout?.setOnClickListener {
                    onChildItemClicked(item, groupHolder)
                }
            }
        }
    }

    private fun onItemClicked(item: SelectableItem) {
        if (!item.isSelected()) {
            // Callbacks are registered only for unselected items, but submitSubGroup still runs on
            // every click.
            item.setCallbacks({
                checkFirstChild()
            }, { })
        }
        submitSubGroup(item as ChildItem)
    }

    private fun checkFirstChild() {
        // Takes the first selected SelectableItem2 in list order, or null when none is selected.
        val selectedChild: SelectableItem2? = items
            .filterIsInstance<SelectableItem2>()
            .filter { it.isSelected() }
            .takeIf{ it.isNotEmpty() }?.get(0)

        selectedChild?.setCallbacks({}, {})
    }

    private fun checkFirstHeader() {
        // Takes the first selected item that is not a SelectableItem2, in list order.
        val firstSelectedHeader: SelectableItem? = items
            .filter { it !is SelectableItem2 && it.isSelected()  }
            .takeIf { it.isNotEmpty() }?.get(0)

        firstSelectedHeader?.setCallbacks({ }, {
            if (firstSelectedHeader is HeaderItem) {
                toggleGroupExpansion(firstSelectedHeader, items.indexOf(firstSelectedHeader))
            }
        })
    }

    private fun submitSubGroup(item: ChildItem) {
        templateGroupFragment.onTemplateSubGroupSelected(
            EDTemplateSubGroup(item.id, item.name).apply {
                value = item.value.toDouble()

                checked = item.checked
            }
        )
    }

    private fun onChildItemClicked(item: SelectableItem, holder: HeaderViewHolder) {
        item.setCallbacks({
            checkFirstHeader()
        }, {
            if (item is HeaderItem) {
                toggleGroupExpansion(item, holder.adapterPosition)
            }
            // Runs in the same callback after any toggle; the !! in openGroupFromItem throws if
            // the item has no group.
            openGroupFromItem(item as GroupItem)
        })
    }

    private fun openGroupFromItem(group: GroupItem) {
        templateGroupFragment.onTemplateGroupSelected(group.getGroup()!!)
    }

    fun refreshSelectedHeader() {
        checkFirstHeader()
    }

    fun updateCheckState(subGroupId: String, groupId: String, checked: Boolean) {
        // For example, checked = true gives +1 and false gives -1, and that value is passed to
        // setIndex.
        val checkIncrement = if (checked) 1 else -1

        // Takes the first item whose id equals groupId; when none matches, both the child and
        // parent updates are skipped.
        var selectedParent: SelectableItem? = this.items.filter { it.getId() == groupId }.takeIf { it.isNotEmpty() }?.get(0)
        var selectedChild: SelectableItem? = null

        if (selectedParent is HeaderItem) {
            // With inline children the subgroup row is itself in items and gets the increment;
            // otherwise the header updates the child through its id.
            if (selectedParent.hasInlineChildren()) {
                selectedChild = items
                    .filter { it.getId() == subGroupId }
                    .takeIf { it.isNotEmpty() }?.get(0)

                selectedChild?.setIndex(checkIncrement)
            } else {
                selectedParent.updateChildIndex(subGroupId, checkIncrement)
            }
        }
        // The parent is adjusted in both branches, and also when it is not a HeaderItem.
        selectedParent?.setIndex(checkIncrement)
    }

    private fun toggleGroupExpansion(item: HeaderItem, adapterPosition: Int) {
        // Toggle the group's expansion state
        val parentPos = adapterPosition + 1
        val subGroups = item.getGroup()?.subGroups!!
        val numberOfChildren = subGroups.size
        if (item.isExpanded) {
            // Remove child items from the data structure
            for (i in 1..numberOfChildren) {
                // Each removal shifts the next child down into parentPos, so the same index is
                // removed repeatedly; two children means removing index 4 twice.
                items.removeAt(parentPos)
            }

            // Notify the adapter that child items were removed
            notifyItemRangeRemoved(parentPos, numberOfChildren)
            // After the removal, parentPos holds whatever row followed the last child, so that row
            // is rebound.
            notifyItemChanged(parentPos)
        } else {
            // Add child items to the data structure
            insertChildren(subGroups, parentPos)

            // Notify the adapter that child items were added
            notifyItemRangeInserted(parentPos, numberOfChildren)
        }
        // The flag flips only after the list has changed, so the next call does the opposite
        // operation.
        item.isExpanded = !item.isExpanded
    }

    fun setGroups(groupList: ArrayList<MapGroup>?) {
        if (items.isNotEmpty()) {
            // Clearing drops every earlier row, children included, so the new list contains header
            // rows only.
            items.clear()
        }

        if (groupList != null && groupList.isNotEmpty()) {
            groupList.forEach {
                items.add(HeaderItem(it, details = ItemType.HEADER))
            }
        }
        // A full refresh is used because the whole list was replaced.
        notifyDataSetChanged()
    }

    private fun insertChildren(children: List<*>, pos: Int) {
        var currentPos = pos
        children.forEach {
            // The cast throws ClassCastException if any element is not an EDTemplateSubGroup.
            val childItem = ChildItem(it as EDTemplateSubGroup, details = ItemType.CHILD)
            items.add(currentPos, childItem)
            // Inserting at an advancing position keeps the source order; starting at 4 places
            // three subgroups at 4, 5 and 6.
            currentPos += 1
        }
    }


    class HeaderViewHolder(val binding: FragmentTicketGroupBinding) : RecyclerView.ViewHolder(binding.parentLayout) {
        /**
         * Only this constructor sets layout; the primary one leaves it null, and then the safe
         * call in onBindViewHolder attaches no click listener.
         */
        constructor(binding: FragmentTicketGroupBinding, view: ViewGroup) : this(binding) {
            layout = binding.parentLayout
        }

        var layout: RelativeLayout? = null
    }

    class ChildViewHolder(val subBinding: FragmentAuditSubgroupBinding) : RecyclerView.ViewHolder(subBinding.subGroupContainer) {
        constructor(subBinding: FragmentAuditSubgroupBinding, view: ViewGroup) : this(subBinding) {
            // As with the header holder, layout and iconView are set only through this
            // constructor.
            layout = subBinding.layoutSub
            iconView = subBinding.subCheckedIcon
        }

        var layout: RelativeLayout? = null
        var iconView: ImageView? = null
    }
}
