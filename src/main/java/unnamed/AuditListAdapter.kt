/*
 * Feeds a RecyclerView with audit rows plus one trailing progress row that stays visible until the
 * owning fragment reports the last page. The row count is the list size plus one only when the
 * list is non-empty. The position equal to the list size is always the footer, so getItemViewType,
 * onCreateViewHolder, the holder constructor and onBindViewHolder all branch on that same rule.
 * Binding fills text, icons and visibilities from each AuditDocument, asking the fragment for
 * last-page state and the screen size. Row, print and archive taps go back to the fragment or to
 * the document itself, and archiving removes the row and notifies a repository listener.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dradenia.customviews.swipeview.EDSwipeMenuView
import com.dradenia.edcontrols.R

class AuditListAdapter : RecyclerView.Adapter<AuditListAdapter.AuditViewHolder> {
            /**
             * Holds the fragment rather than an Android Context; every Context use goes through
             * context.context!!, which throws if the fragment is not attached.
             */
            private var context: AuditsFragment
            private var items: MutableList<AuditDocument>
            /**
             * Read once at construction, so a later change in the session's edit right is not seen
             * by this adapter; it decides whether rows offer the archive swipe action.
             */
            internal val canEdit: Boolean

            /**
             * Int codes returned by getItemViewType and handed back as viewType; the holder
             * constructor uses them to choose which views to look up.
             */
            object ViewType {
        val itemType = 1
        val footerType = 2
    }

            /**
             * Keeps a reference to the caller's list rather than a copy, so addItems, clearItems
             * and row removals all change that same list.
             */
            constructor(context: AuditsFragment, items: MutableList<AuditDocument>) {
                        canEdit = SessionManager.getSharedInstance().canEdit()
                        this.context = context
                        this.items = ArrayList()
                        this.items = items
                    }

            override fun getItemViewType(position: Int): Int {
                        // Example: with 3 audits, positions 0 to 2 are audit rows and position 3
                        // is the footer; with an empty list no position is asked for, since
                        // getItemCount returns 0.
                        return if (items.size == position) ViewType.footerType else ViewType.itemType
                    }

            override fun getItemCount(): Int {
                        // An empty list gives 0 rows and so no footer; 4 audits give 5 rows, the
                        // last being the progress footer.
                        return if (items.isEmpty()) items.size else items.size + 1
                    }

            val isEmpty: Boolean
                get() = items.isEmpty()

            /**
             * Counts audits only, unlike getItemCount, which also counts the footer.
             */
            val auditCount: Int
                get() = items.size

            /** The next page of audits goes below the ones shown. */
            fun addItems(more: List<AuditDocument>) {
                        items.addAll(more)
                        // A full refresh also rebinds the footer, whose spinner visibility depends
                        // on the fragment's last-page state.
                        notifyDataSetChanged()
                    }

            fun clearItems() {
                        // Makes no notify call, so the rows on screen change only at the next
                        // change notification, for example from addItems.
                        items.clear()
                    }

            /**
             * Footer rows get the progress layout and all others the audit item layout; viewType
             * is passed on so the holder looks up only the matching views.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuditViewHolder {
                        val view: View
                        if (viewType == ViewType.footerType) {
                                view = LayoutInflater.from(parent.context).inflate(R.layout.footer_progress, parent, false)
                            } else {
                                view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_audit_list_item, parent, false)
                            }
                        return AuditViewHolder(view, viewType)
                    }

            override fun onBindViewHolder(holder: AuditViewHolder, position: Int) {
                        // Same footer rule as getItemViewType: the slot right after the last
                        // audit.
                        if (position == items.size) {
                                // The spinner hides once the fragment reports the last page and
                                // shows otherwise, so a rebind after addItems can switch it.
                                val footerTypeVisibility = if (context.isLastPage()) View.GONE else View.VISIBLE
                                holder.footerProgressBar.visibility = footerTypeVisibility
                            } else {
                                val item = items[position]

                                val iconDrawableResId: Int
                                // Matching is exact and case-sensitive: "completed", "In Progress"
                                // and "started" map to green, yellow and red, each with an archive
                                // variant; any other value, null included, gets the plain green
                                // icon even when archived.
                                when (item.status) {
                                                    "completed" -> iconDrawableResId = if (item.isArchived) R.drawable.ticket_status_green_archive else R.drawable.ticket_status_green
                                                    "In Progress" -> iconDrawableResId = if (item.isArchived) R.drawable.ticket_status_yellow_archive else R.drawable.ticket_status_yellow
                                                    "started" -> iconDrawableResId = if (item.isArchived) R.drawable.ticket_status_red_archive else R.drawable.ticket_status_red
                                                    else -> iconDrawableResId = R.drawable.ticket_status_green
                                                }

                                holder.auditStatusIcon.setBackgroundResource(iconDrawableResId)
                                holder.auditId.text = item.displayId
                                holder.auditlastModifiedTime.text = item.lastModified
                                holder.auditTitle.text = item.name
                                // Visibilities are set again on every bind because holders are
                                // recycled between rows; the tablet or phone branch below then
                                // settles them.
                                holder.auditAuditorEmailTextView.visibility = View.VISIBLE
                                val auditorEmail = item.signerName
                                // A null signer name shows as "--".
                                holder.auditAuditorEmailTextView.text = auditorEmail ?: "--"
                                holder.auditResponsibleEmailTextView.visibility = View.VISIBLE

                                val responsibleEmail: String
                                // A null or empty address both give "--"; only a non-empty address
                                // is looked up.
                                if (item.responsibleEmail?.isEmpty() ?: true) {
                                            responsibleEmail = "--"
                                        } else {
                                            // Prefers the contact label known to TicketRepository;
                                            // when it returns null, the raw address is shown
                                            // unchanged.
                                            var contact: String? = TicketRepository.getInstance().getContactLabel(item.responsibleEmail)
                                            if (contact == null) {
                                                        contact = item.responsibleEmail as String
                                                    }
                                            responsibleEmail = contact
                                        }
                                holder.auditResponsibleEmailTextView.text = responsibleEmail

                                // Tablets show all four detail fields; phones show two of them,
                                // chosen by status.
                                if (AppHelper.getInstance().isTablet(context.context!!)) {
                                            holder.auditResponsibleEmailTextView.visibility = View.VISIBLE
                                            holder.auditDueDateTextView.visibility = View.VISIBLE
                                            holder.auditAuditorEmailTextView.visibility = View.VISIBLE
                                            holder.auditCompletionDateTextView.visibility = View.VISIBLE
                                        } else {
                                            // On phones a null status gets the due details, as
                                            // the icon choice above also tolerates null.
                                            if (item.status == "completed") {
                                                        // A completed audit on a phone shows the signer and
                                                        // the completion date; every other status shows the
                                                        // responsible person and the due date.
                                                        holder.auditResponsibleEmailTextView.visibility = View.GONE
                                                        holder.auditAuditorEmailTextView.visibility = View.VISIBLE
                                                        holder.auditDueDateTextView.visibility = View.GONE
                                                        holder.auditCompletionDateTextView.visibility = View.VISIBLE
                                                    } else {
                                                        holder.auditResponsibleEmailTextView.visibility = View.VISIBLE
                                                        holder.auditAuditorEmailTextView.visibility = View.GONE
                                                        holder.auditDueDateTextView.visibility = View.VISIBLE
                                                        holder.auditCompletionDateTextView.visibility = View.GONE
                                                    }
                                        }

                                // A null status is passed as an empty string; the returned label
                                // supplies the text, its color and a color code.
                                val dueDateData = AppHelper.getInstance().getDueDateLabel(context.context!!, item.dueDate, item.status ?: "", item.isArchived)
                                holder.auditDueDateTextView.text = dueDateData.text
                                holder.auditDueDateTextView.setTextColor(dueDateData.textColor)
                                // Color code 1 gets the normal due-date icon and any other code
                                // the red one; the three zeros leave the top, right and bottom
                                // drawables empty.
                                holder.auditDueDateTextView.setCompoundDrawablesWithIntrinsicBounds(
                                            if (dueDateData.colorCode == 1) R.drawable.list_duedate else R.drawable.list_duedate_red,
                                            0, 0, 0
                                        )

                                // An empty completion date shows "--"; any other value is
                                // formatted for display.
                                val completionDateValue = if (item.completionDate.isEmpty()) "--" else AppHelper.getInstanceLazy().formatDisplayDate(item.completionDate)
                                holder.auditCompletionDateTextView.text = completionDateValue
                                holder.auditMapsUsed.text = item.prefix
                                val progress = item.progress
                                // Example: progress 40 shows "40 %" and sets the bar to 40.
                                holder.auditCompletionPercentage.text = "$progress %"
                                holder.statusProgressBar.progress = progress

                                // Without edit rights the archive action is hidden; with them its
                                // icon shows whether the audit is archived now.
                                if (canEdit) {
                                            holder.archiveOnSwipeContainerView.visibility = View.VISIBLE
                                            val displayIcon = if (item.isArchived) R.drawable.ticket_list_archive_selected else R.drawable.ticket_list_archive
                                            holder.auditArchiveImageView.setImageResource(displayIcon)
                                            // The listener captures the position from this bind
                                            // and is replaced on every bind, since holders are
                                            // reused.
                                            holder.archiveOnSwipeContainerView.setOnClickListener { v -> onRemoveClicked(item, position, v) }
                                        } else {
                                            holder.archiveOnSwipeContainerView.visibility = View.GONE
                                        }
                            }
            }

            /**
             * Removes the row only when archiveAudit reports true, then passes the audit id to the
             * repository listener if one is set; a null id throws.
             */
            private fun onRemoveClicked(item: AuditDocument, position: Int, v: View) {
                        archiveAudit(item) { isArchived ->
                                    if (isArchived) {
                                                items.removeAt(position)
                                                if (!items.isEmpty()) {
                                                            notifyItemRemoved(position)
                                                            // Rebinds the rows that moved up. Example: 5 audits,
                                                            // remove position 2; 4 remain, itemCount becomes 5,
                                                            // and the range starts at 2 with 5 - 2 - 1 = 2 rows,
                                                            // covering positions 2 and 3 but not the footer at
                                                            // 4.
                                                            notifyItemRangeChanged(position, itemCount - position - 1)
                                                        } else {
                                                            // When the last audit goes, the footer goes too
                                                            // because getItemCount drops to 0, so a full refresh
                                                            // is used.
                                                            notifyDataSetChanged()
                                                        }

                                                DocumentRepository.getInstance().listener?.onMessage(item.id!!)
                                            }
                                }
                    }

            /**
             * Toggles the archive flag on the document and then reports true at once, so the
             * callback runs synchronously before this method returns.
             */
            private fun archiveAudit(item: AuditDocument, callback: (Boolean) -> Unit) {
                        item.toggleArchive(context.context!!)
                        callback.invoke(true)
                    }

            /**
             * Finds the audit by the holder's adapter position at click time, hands its id to the
             * fragment (a null id throws), then rebinds that row.
             */
            fun onItemClick(holder: AuditViewHolder, v: View) {
                        context.onAuditClicked(items[holder.adapterPosition].id!!)
                        notifyItemChanged(holder.adapterPosition)
                    }

            fun onPrintClick(holder: AuditViewHolder, v: View) {
                        // Both id and name must be non-null; either being null throws before the
                        // fragment is called.
                        context.selectAudit(items[holder.adapterPosition].id!!, items[holder.adapterPosition].name!!)
                    }

            /**
             * Serves both row kinds: item holders set every field except footerProgressBar, footer
             * holders set only footerProgressBar, and reading an unset lateinit field throws.
             */
            inner class AuditViewHolder : RecyclerView.ViewHolder {
                        lateinit var auditStatusIcon: ImageView
                        lateinit var auditId: TextView
                        lateinit var auditlastModifiedTime: TextView
                        lateinit var auditTitle: TextView
                        lateinit var auditResponsibleEmailTextView: TextView
                        lateinit var auditAuditorEmailTextView: TextView
                        lateinit var auditDueDateTextView: TextView
                        lateinit var auditCompletionDateTextView: TextView
                        lateinit var auditMapsUsed: TextView
                        lateinit var auditCompletionPercentage: TextView
                        lateinit var statusProgressBar: ProgressBar
                        lateinit var footerProgressBar: ProgressBar
                        lateinit var foregroundContainerView: FrameLayout
                        lateinit var archiveOnSwipeContainerView: RelativeLayout
                        lateinit var printOnSwipeContainerView: RelativeLayout
                        lateinit var auditArchiveImageView: ImageView

                        constructor(itemView: View, viewType: Int) : super(itemView) {
                                    if (viewType == ViewType.itemType) {
                                                foregroundContainerView = itemView.findViewById(ResourceIds.fragment_audit_list_item_foreground_container_view)
                                                auditStatusIcon = itemView.findViewById(ResourceIds.fragment_audit_list_item_imageView_statusIcon)
                                                auditId = itemView.findViewById(ResourceIds.fragment_audit_list_item_textView_id)
                                                auditlastModifiedTime = itemView.findViewById(ResourceIds.fragment_audit_list_item_createdTimeTextView)
                                                auditTitle = itemView.findViewById(ResourceIds.fragment_audit_list_item_auditTitleTextView)
                                                auditResponsibleEmailTextView = itemView.findViewById(ResourceIds.fragment_audit_list_item_responsibleEmailTextView)
                                                auditAuditorEmailTextView = itemView.findViewById(ResourceIds.fragment_audit_list_item_AuditorEmailTextView)
                                                auditDueDateTextView = itemView.findViewById(ResourceIds.fragment_audit_list_item_dueDateTextView)
                                                auditCompletionDateTextView = itemView.findViewById(ResourceIds.fragment_audit_list_item_completionDateTextView)
                                                auditMapsUsed = itemView.findViewById(ResourceIds.fragment_audit_list_item_mapsNamesTextView)
                                                auditCompletionPercentage = itemView.findViewById(ResourceIds.fragment_audit_list_item_auditCompletionPercentageTextView)
                                                statusProgressBar = itemView.findViewById(ResourceIds.fragment_audit_list_item_auditCompletionProgressBar)
                                                setSwipeLayout(itemView.findViewById(ResourceIds.fragment_audit_list_item_swipeLayout))
                                                archiveOnSwipeContainerView = itemView.findViewById(ResourceIds.fragment_audit_list_item_archiveOnSwipe_container_view)
                                                auditArchiveImageView = itemView.findViewById(ResourceIds.fragment_audit_list_item_archive_imageView)
                                                printOnSwipeContainerView = itemView.findViewById(ResourceIds.fragment_audit_list_item_printOnSwipe_container_view)
                                                // Must run after the text views above are found,
                                                // since it sets their typefaces.
                                                applyTypefaces(itemView)
                                                // Passing this holder lets the adapter read the
                                                // position at click time rather than at creation.
                                                foregroundContainerView.setOnClickListener { view -> onItemClick(this, view) }
                                                printOnSwipeContainerView.setOnClickListener { view -> onPrintClick(this, view) }
                                            } else {
                                                footerProgressBar = itemView.findViewById(ResourceIds.pbFooterLoading)
                                            }
                                }

                        fun applyTypefaces(itemView: View?) {
                                    if (itemView != null) {
                                                val ctx = itemView.context
                                                // Loads both fonts from the app assets each time an
                                                // item holder is created; a null view leaves every
                                                // typeface unchanged.
                                                val regularTypeface = Typeface.createFromAsset(ctx.assets, "Roboto-Regular.ttf")
                                                val mediumTypeface = Typeface.createFromAsset(ctx.assets, "Roboto-Medium.ttf")
                                                auditId.typeface = regularTypeface
                                                auditTitle.typeface = mediumTypeface
                                                auditlastModifiedTime.typeface = regularTypeface
                                                auditResponsibleEmailTextView.typeface = mediumTypeface
                                                auditAuditorEmailTextView.typeface = mediumTypeface
                                                auditDueDateTextView.typeface = regularTypeface
                                                auditCompletionDateTextView.typeface = regularTypeface
                                                auditCompletionPercentage.typeface = mediumTypeface
                                                auditMapsUsed.typeface = mediumTypeface
                                            }
                                }

                        // The swipe menu view is required but not kept.
                        fun setSwipeLayout(swipeMenuView: EDSwipeMenuView) {}
                    }
        }
