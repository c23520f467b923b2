/*
 * Supplies a RecyclerView with ticket search results and adds a footer row whose progress bar
 * shows while the owning fragment reports that more results can be loaded. The list given to the
 * constructor becomes the backing list itself, so addTickets appends a page and refreshes, while
 * clearTickets empties the list without a refresh. Each item holder sends taps to the fragment's
 * selection callback, archive taps to showUnarchiveDialog and print taps to openTicket. Binding
 * fills in the text, status icon and due-date label, and it sets which swipe actions are visible
 * from session flags read once at construction.
 */
package unnamed

import android.content.res.Configuration
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dradenia.customviews.swipeview.EDSwipeMenuView
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.ticket.EDTicketSearchFragment

class TicketSearchAdapter(context: EDTicketSearchFragment,
                          searchedTicketList: MutableList<TicketRecord>) : RecyclerView.Adapter<TicketSearchAdapter.TicketViewHolder>() {
    /**
     * The init block replaces this empty list with the caller's list object, so the adapter and
     * the caller share one list. Changes made by either side appear only after the next
     * notifyDataSetChanged.
     */
    private var ticketList: MutableList<TicketRecord> = ArrayList()
    private var fragment: EDTicketSearchFragment? = null
    /**
     * Read once from SessionManager in init, so later session changes do not reach an adapter that
     * already exists.
     */
    private val canEdit: Boolean

    val tickets: MutableList<TicketRecord>
        get() = ticketList

    /**
     * Taken from the session's auto-sync flag in init. In onBindViewHolder it decides whether
     * editors see the print and archive swipe actions.
     */
    private var showArchived: Boolean

    /**
     * The footer type is used only for the position equal to the list size, one past the last
     * ticket.
     */
    internal object ViewTypes {
        const val ITEM_VIEW_TYPE = 1
        const val FOOTER_VIEW_TYPE = 2
    }

    val isTicketListEmpty: Boolean
        get() = ticketList.isEmpty()

    /**
     * With 3 tickets, positions 0 to 2 are ticket rows and position 3 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (ticketList.size == position) ViewTypes.FOOTER_VIEW_TYPE else ViewTypes.ITEM_VIEW_TYPE
    }

    // A non-empty list gets one extra row for the loading footer
    override fun getItemCount(): Int {
        // With no tickets this returns 0, so no footer row is shown either.
        return if (ticketList.isEmpty()) ticketList.size else ticketList.size + 1
    }

    /**
     * No notifyDataSetChanged here, so the RecyclerView keeps showing the old rows until a later
     * addTickets or another refresh call.
     */
    fun clearTickets() {
        ticketList.clear()
    }

    /**
     * The full refresh also rebinds the footer, so its progress bar reads canLoadMore again after
     * each page.
     */
    fun addTickets(nextData: List<TicketRecord>) {
        ticketList.addAll(nextData)
        notifyDataSetChanged()
    }

    /**
     * A footer holder sets only footerProgressBar. Reading any other lateinit field on it throws
     * UninitializedPropertyAccessException, so item fields may be used only for ticket-row
     * positions.
     */
    inner class TicketViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        lateinit var ticketCapturedImageOne: ImageView
        lateinit var ticketCapturedImageTwo: ImageView
        lateinit var ticketStatusIcon: ImageView
        lateinit var ticketArchiveImageView: ImageView
        lateinit var ticketId: TextView
        lateinit var ticketTitle: TextView
        lateinit var ticketLastModifiedTime: TextView
        lateinit var ticketDescription: TextView
        lateinit var ticketResponsibleEmailId: TextView
        lateinit var ticketDueDate: TextView
        lateinit var foregroundContainerView: FrameLayout
        lateinit var archiveOnSwipeContainerView: RelativeLayout
        lateinit var printOnSwipeContainerView: RelativeLayout
        lateinit var footerProgressBar: ProgressBar

        init {
            if (viewType == ViewTypes.FOOTER_VIEW_TYPE) {
                footerProgressBar = itemView.findViewById(R.id.pbFooterLoading)
            } else {
                foregroundContainerView = itemView.findViewById(R.id.fragment_tickets_list_item_foreground_container_view)
                ticketStatusIcon = itemView.findViewById(R.id.fragment_tickets_list_item_ticket_status_icon_imageview)
                ticketCapturedImageOne = itemView.findViewById(R.id.fragment_tickets_list_item_first_imageview)
                ticketCapturedImageTwo = itemView.findViewById(R.id.fragment_tickets_list_item_second_imageview)
                ticketId = itemView.findViewById(R.id.fragment_tickets_list_item_ticket_id_textview)
                ticketTitle = itemView.findViewById(R.id.fragment_tickets_list_item_ticket_title_textview)
                ticketLastModifiedTime = itemView.findViewById(R.id.fragment_tickets_list_item_ticket_created_time_textView)
                ticketDescription = itemView.findViewById(R.id.fragment_tickets_list_item_ticket_description_textview)
                ticketDueDate = itemView.findViewById(R.id.fragment_tickets_list_item_due_date_textview)
                ticketResponsibleEmailId = itemView.findViewById(R.id.fragment_tickets_list_item_responsible_email_id_textview)
                archiveOnSwipeContainerView = itemView.findViewById(R.id.fragment_tickets_list_item_archiveOnSwipe_container_view)
                ticketArchiveImageView = itemView.findViewById(R.id.fragment_tickets_list_item_archive_imageView)
                setSwipeMenuView(itemView.findViewById(R.id.fragment_ticket_list_item_swipeLayout))
                printOnSwipeContainerView = itemView.findViewById(R.id.fragment_tickets_list_item_printOnSwipe_container_view)
                // Must run after the text views above are assigned, because it sets typefaces on
                // them directly.
                applyTypefaces(itemView)
                // Each listener passes the holder so the position is read at click time through
                // adapterPosition, not captured when the holder is created.
                foregroundContainerView.setOnClickListener { onTicketClick(this@TicketViewHolder, it) }
                archiveOnSwipeContainerView.setOnClickListener { onArchiveClick(this@TicketViewHolder, it) }
                printOnSwipeContainerView.setOnClickListener { onOpenClick(this@TicketViewHolder, it) }
            }
        }

        /**
         * Ids are collected in list order, so the index passed with adapterPosition points into
         * this id list. A ticket with a null id throws at the !!.
         */
        private fun onTicketClick(holder: TicketViewHolder, view: View) {
            val ticketIdList = ArrayList<String>()
            for (ticket in tickets) {
                ticketIdList.add(ticket.ticketId!!)
            }
            fragment!!.notifyTicketSelected(ticketIdList, holder.adapterPosition)

        }

        /**
         * The flag flips only when the callback reports true. That callback can run later from the
         * dialog's OK button or at once when no dialog is needed. lastModified is replaced with a
         * relative-time string built from its previous value. The ticket is then written back at
         * the holder's current position before every row is refreshed.
         */
        private fun onArchiveClick(holder: TicketViewHolder, view: View) {
            val ticketId: TicketRecord = tickets[holder.adapterPosition]
            showUnarchiveDialog(ticketId) { callback ->
                if (callback) {
                    ticketId.setArchived(!ticketId.isArchived)
                    ticketId.setLastModified(AppUtils.instance.getRelativeTime(ticketId.lastModified))
                    fragment?.notifyTicketsChanged()
                    tickets[holder.adapterPosition] = ticketId
                    notifyDataSetChanged()
                }
            }
        }

        private fun onOpenClick(holder: TicketViewHolder, view: View) {
            openTicket(tickets[holder.adapterPosition])
        }

        /**
         * Both fonts are loaded from the app assets each time an item holder is created, not once
         * for the adapter.
         */
        private fun applyTypefaces(view: View?) {
            if (view != null) {
                val regularTypeface = Typeface.createFromAsset(view.context.assets, "Roboto-Regular.ttf")
                val mediumTypeface = Typeface.createFromAsset(view.context.assets, "Roboto-Medium.ttf")
                ticketId.typeface = regularTypeface
                ticketTitle.typeface = mediumTypeface
                ticketLastModifiedTime.typeface = regularTypeface
                ticketDescription.typeface = regularTypeface
                ticketDueDate.typeface = mediumTypeface
                ticketResponsibleEmailId.typeface = mediumTypeface
            }
        }

        private fun setSwipeMenuView(swipeView: EDSwipeMenuView) {
        }
    }

    init {
        ticketList = searchedTicketList
        canEdit = SessionManager.getSharedInstance().canEdit()
        this.fragment = context
        showArchived = SessionManager.getSharedInstance().isAutoSyncEnabled
    }

    /**
     * Inflates with attachToRoot false, because the RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TicketViewHolder {
        val view = if (viewType == ViewTypes.FOOTER_VIEW_TYPE) {
            LayoutInflater.from(viewGroup.context).inflate(R.layout.footer_progress, viewGroup, false)
        } else {
            LayoutInflater.from(viewGroup.context).inflate(R.layout.fragment_tickets_list_item, viewGroup, false)
        }
        return TicketViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {
        if (position == ticketList.size) {
            // Throws NullPointerException when there is no fragment, instead of leaving the footer
            // in its current state.
            val canLoadMore = fragment?.canLoadMore() ?: throw NullPointerException()
            // The progress bar is shown when canLoadMore is true and hidden when it is false.
            holder.footerProgressBar.visibility = if (canLoadMore) View.VISIBLE else View.GONE
        } else {
            val ticket = ticketList[position]
            holder.ticketId.text = ticket.shortTicketId
            setStatusIcon(holder.ticketStatusIcon, ticket)
            holder.ticketLastModifiedTime.text = ticket.lastModified
            // An empty title or description is shown as "-". A null title or description throws at
            // the !!.
            holder.ticketTitle.text = if (ticket.title!!.isNotEmpty()) ticket.title else "-"
            holder.ticketDescription.text = if (ticket.description!!.isNotEmpty()) ticket.description else "-"
            val dueDateLabel = AppHelper.instance.getDueDateLabel(fragment?.context!!, ticket.dueDate, ticket.state!!, ticket.isArchived)
            holder.ticketDueDate.text = dueDateLabel.text
            holder.ticketDueDate.setTextColor(dueDateLabel.textColor)
            // A colorCode of 1 picks the normal due-date drawable; any other value picks the red
            // one.
            holder.ticketDueDate.setCompoundDrawablesWithIntrinsicBounds((if (dueDateLabel.colorCode == 1) R.drawable.list_duedate else R.drawable.list_duedate_red), 0, 0,
                    0)
            // When the repository's isRciRestricted flag is on, this reads the ticket's stored
            // document and takes its participants map. If getCurrentUserRole returns 5 or more for
            // that map, the responsible line is hidden.
            if (TicketRepository.instance.isRciRestricted && TicketRepository.instance.getCurrentUserRole(AppConfig.getInstance().databaseManager.database.getDocument(ticket.ticketId).getProperty("participants")
                            as HashMap<String, Any>) >= 5) {
                holder.ticketResponsibleEmailId.visibility = View.GONE
            } else {
                // A null email shows "" and an empty email shows "--". Any other email shows its
                // contact label, or the raw address when getContactLabel returns null.
                val email = ticket.responsibleEmail
                val emailLabel = email?.let {
                    if (email.isEmpty()) "--" else TicketRepository.instance.getContactLabel(email)
                            ?: email
                }
                                ?: ""

                holder.ticketResponsibleEmailId.text = emailLabel
            }
            if (holder.ticketCapturedImageOne != null && holder.ticketCapturedImageTwo != null) {
                // A new DueDateLoader is started on every bind, with the ticket id and both
                // captured-image views.
                DueDateLoader(ticket.ticketId, holder.ticketCapturedImageOne, holder.ticketCapturedImageTwo).start()
            }
            when {
                SessionManager.getSharedInstance().currentUser.isReadOnly
                -> {
                    holder.archiveOnSwipeContainerView.visibility = View.GONE
                    holder.printOnSwipeContainerView.visibility = View.GONE
                }
                showArchived -> {
                    holder.printOnSwipeContainerView.visibility = View.VISIBLE
                    if (canEdit) {
                        holder.archiveOnSwipeContainerView.visibility = View.VISIBLE
                        holder.ticketArchiveImageView.setImageResource(if (ticket.isArchived) R.drawable.ticket_list_archive_selected else R.drawable.ticket_list_archive)
                    } else {
                        holder.archiveOnSwipeContainerView.visibility = View.GONE
                    }
                }
                else -> {
                    holder.archiveOnSwipeContainerView.visibility = View.GONE
                    holder.printOnSwipeContainerView.visibility = View.GONE
                }
            }
            adjustImageMargins(holder)
        }
    }

    /**
     * Finds the first ticket with a matching id, calls loadDetails on it and stops searching.
     * Every entry stays in the list, and all rows are refreshed afterwards, even when no id
     * matched.
     */
    fun removeTicket(ticketId: String) {
        for (ticketRecord in ticketList) {
            if (ticketRecord.ticketId == ticketId) {
                ticketRecord.loadDetails()
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * A null state or any other state value keeps the default non-archived green icon, even for
     * archived tickets.
     */
    private fun setStatusIcon(view: ImageView, ticket: TicketRecord) {
        var statusImageInt: Int = R.drawable.ticket_status_green
        when (ticket.state) {
            "created" -> statusImageInt = if (ticket.isArchived) R.drawable.ticket_status_yellow_archive else R.drawable.ticket_status_yellow
            "started" -> statusImageInt = if (ticket.isArchived) R.drawable.ticket_status_red_archive else R.drawable.ticket_status_red
            "completed" -> statusImageInt = if (ticket.isArchived) R.drawable.ticket_status_green_archive else R.drawable.ticket_status_green
        }
        view.setBackgroundResource(statusImageInt)
    }

    /**
     * When the map link is archived, a confirmation dialog is shown. Cancel reports false, and OK
     * clears the map's archived state, toggles the ticket and reports true. Otherwise the ticket
     * is toggled and the callback runs synchronously with true. The resource string version_name
     * is passed to toggleArchive in both paths.
     */
    fun showUnarchiveDialog(ticket: TicketRecord, callback: (Boolean) -> Unit) {
        val mapLink = ticket.mapLink
        if (TicketRepository.instance.isArchived(mapLink)) {
            AlertDialogHelper.get().showDialog(fragment?.context!!, false, null, fragment?.resources?.getString(R.string.m_lbl_pjt_titl)!!,
                    fragment?.resources?.getString(R.string.m_wrn_unarch_tkt)!!,
                    fragment?.resources?.getString(R.string.m_btn_cancel)!!,
                    ConfirmCancelListener(callback),
                    fragment?.resources?.getString(R.string.m_btn_ok),
                    ConfirmUnarchiveListener(mapLink, this, ticket, callback))
        } else {
            TicketRepository.instance.toggleArchive(ticket, fragment?.resources?.getString(R.string.version_name))
            callback(true)
        }
    }

    /**
     * Portrait hides the second image and clears its margins. Other orientations show it with a
     * left margin from firstImageView_marginRight, truncated by toInt, so 12.7 px becomes 12.
     */
    private fun adjustImageMargins(holder: TicketViewHolder) {
        if (holder.ticketCapturedImageTwo != null && holder.ticketArchiveImageView != null) {
            val params = holder.ticketCapturedImageTwo.layoutParams as LinearLayout.LayoutParams
            val isPortrait = holder.ticketArchiveImageView.context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            if (isPortrait) {
                holder.ticketCapturedImageTwo.visibility = View.GONE
                params.setMargins(0, 0, 0, 0)
            } else {
                holder.ticketCapturedImageTwo.visibility = View.VISIBLE
                val margin = holder.ticketArchiveImageView.context.resources.getDimension(
                        R.dimen.firstImageView_marginRight)
                params.setMargins(margin.toInt(), 0, 0, 0)
            }
            // The params are assigned back so the view requests a new layout with the changed
            // margins.
            holder.ticketCapturedImageTwo.layoutParams = params
        }
    }
    /**
     * Passed to showDialog in the cancel button's slot and always reports false, so onArchiveClick
     * leaves the ticket unchanged.
     */
    class ConfirmCancelListener(private var callback: (Boolean) -> Unit) : AlertDialogHelper.PositiveListener {
        override fun onClick() {
            callback(false)
        }
    }
    /**
     * Passed in the OK button's slot. It clears the archived state for the map link, then toggles
     * the ticket's archive state and reports true.
     */
    class ConfirmUnarchiveListener(private var mapLink: String?,
                                   private var adapter: TicketSearchAdapter,
                                   private var ticket: TicketRecord,
                                   private var callback: (Boolean) -> Unit) : AlertDialogHelper.NegativeListener {
        override fun onClick() {
            TicketRepository.instance.clearArchived(mapLink, adapter.fragment?.context)
            TicketRepository.instance.toggleArchive(ticket, (adapter.fragment?.resources?.getString(R.string.version_name)))
            callback(true)
        }
    }
    /**
     * Throws if the fragment is null or the ticket id is null, because both values are force-cast.
     */
    fun openTicket(ticket: TicketRecord) {
        (fragment as EDTicketSearchFragment).openTicket(ticket.ticketId as String)
    }
}
