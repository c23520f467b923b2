/*
 * Feeds a RecyclerView with TicketRecord rows followed by one trailing progress footer. Each row
 * shows the ticket's status icon, text fields, due-date label, responsible contact and swipe
 * actions. The fragment passed in provides context and resources and receives every user action,
 * while session, repository and config singletons are queried during binding. The tickets list is
 * shared by binding, the click handlers and the archive callback, which removes archived rows and
 * then issues matching notify calls. Archiving goes through toggleArchive, which either toggles at
 * once or first asks for confirmation through a dialog whose listeners are the two nested callback
 * classes.
 */
package unnamed

import android.content.res.Configuration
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

/**
 * The fragment acts as both listener and context holder; items is assigned by reference, so the
 * adapter and the caller share one mutable list.
 */
class TicketListAdapter(
    context: TicketListFragment,
    items: MutableList<TicketRecord>
) : RecyclerView.Adapter<TicketListAdapter.TicketViewHolder>() {

    /***********************************************
     * - View Types and Declarations
     **********************************************/
    object ViewTypes {
        /**
         * Item rows use 1 and the footer uses 2; onCreateViewHolder and the holder's init both
         * branch only on the footer value, so any other number inflates an item row.
         */
        const val VIEW_TYPE_ITEM = 1
        const val VIEW_TYPE_FOOTER = 2

        fun getItemType(): Int = VIEW_TYPE_ITEM
        fun getFooterType(): Int = VIEW_TYPE_FOOTER

    }

    /***********************************************
     * - State
     **********************************************/
    var tickets: MutableList<TicketRecord> = mutableListOf()
    /**
     * Read once from the fragment in init; the private setter means nothing outside this class can
     * change it, and this class never does after init.
     */
    var selectionMode: Int = -1
        private set
    /**
     * Captured at construction, like printEnabled; the archive swipe button needs both to be true.
     */
    private val canEdit: Boolean = SessionManager.getInstance().hasFullAccess()
    private var listener: TicketListFragment
    /**
     * Set from isAutoSyncEnabled in init and gates both swipe buttons during binding.
     */
    private var printEnabled: Boolean

    init {
        this.listener = context
        tickets = items
        selectionMode = listener.getListMode()
        printEnabled = SessionManager.getInstance().isAutoSyncEnabled
    }

    /***********************************************
     * - Adapter overrides
     **********************************************/
    override fun getItemViewType(position: Int): Int =
        if (tickets.size == position)
            /**
             * The position one past the last ticket is the footer: with 3 tickets, positions 0 to
             * 2 are items and position 3 is the footer.
             */
            ViewTypes.getFooterType() else ViewTypes.getItemType()

    /**
     * An empty list shows nothing, not even the footer; otherwise one extra slot is added, so 3
     * tickets give a count of 4.
     */
    override fun getItemCount(): Int =
        if (tickets.isEmpty()) tickets.size else tickets.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketViewHolder {
        val v: View =
            if (viewType == ViewTypes.getFooterType()) LayoutInflater.from(listener.context)
                .inflate(R.layout.footer_progress, parent, false)
            else LayoutInflater.from(listener.context)
                .inflate(R.layout.fragment_tickets_list_item, parent, false)

        // The view type is passed on so the holder looks up only the views that the inflated
        // layout contains.
        return TicketViewHolder(v, viewType)
    }

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {

        // The footer check must come first, because a footer holder never initializes the item
        // lateinit fields and reading them would throw UninitializedPropertyAccessException.
        if (position == tickets.size) {
            // The bar is hidden while listener.canLoadMore() returns true and shown when it
            // returns false.
            holder.footerProgressBar.visibility =
                if (listener.canLoadMore()) View.GONE else View.VISIBLE

        } else {
            val ticket: TicketRecord = tickets[position]

            // The views are made visible first so a recycled holder does not keep them hidden.
            holder.ticketLastModifiedView.visibility = View.VISIBLE
            holder.ticketDueDateView.visibility = View.VISIBLE
            holder.ticketResponsibleEmailView.visibility = View.VISIBLE
            val contacts: HashMap<String, HashMap<String, String>>? = ticket.participants
            // The three views are hidden only when the reporter's email equals the signed-in
            // user's email; with no participants or no reporter entry they stay visible from the
            // reset above.
            if (contacts != null && contacts.containsKey("reporter")) {
                val reporter: HashMap<String, String>? = contacts["reporter"]

                val currentUserEmail = SessionManager.getInstance().currentUser.email
                // equals on a nullable receiver returns false rather than throwing when the
                // reporter map or its email is missing.
                if (reporter?.get("email").equals(currentUserEmail)) {
                    holder.ticketLastModifiedView.visibility = View.GONE
                    holder.ticketDueDateView.visibility = View.GONE
                    holder.ticketResponsibleEmailView.visibility = View.GONE
                }
            }

            holder.ticketIdView.text = ticket.shortTicketId

            // Started and created tickets have archived and active icons, while completed gets the
            // archive icon only when archived. Every other case, such as a completed active ticket
            // or an unknown or null state, falls through to plain green.
            holder.ticketStatusIcon.setBackgroundResource(

                run {
                    val s = ticket.state
                    when {

                        s == "started" && ticket.isArchived -> R.drawable.ticket_status_red_archive
                        s == "started" && !ticket.isArchived -> R.drawable.ticket_status_red
                        s == "completed" && ticket.isArchived -> R.drawable.ticket_status_green_archive
                        s == "created" && !ticket.isArchived -> R.drawable.ticket_status_yellow
                        s == "created" && ticket.isArchived -> R.drawable.ticket_status_yellow_archive

                        else -> R.drawable.ticket_status_green
                    }
                }
            )




            holder.ticketLastModifiedView.text = ticket.lastModified

            // An empty title or description shows a dash; a null value fails the !! check and
            // throws NullPointerException.
            holder.ticketTitleView.text =
                run {
                    val s = ticket.title
                    if (s!!.isNotEmpty()) s else "-"
                }
            holder.ticketDescriptionView.text =
                run {
                    val s = ticket.description
                    if (s!!.isNotEmpty()) s else "-"
                }

            // Both the context and the state are forced non-null with !!, and the returned label
            // supplies the text, the colour and a colour code.
            val dueDateLabel = AppHelper.getInstance().getDueDateLabel(
                listener.context!!,
                ticket.dueDate,
                ticket.state!!,
                ticket.isArchived
            )

            holder.ticketDueDateView.text = dueDateLabel.text
            holder.ticketDueDateView.setTextColor(dueDateLabel.textColor)
            // Only colour code 1 gets the plain due-date icon; every other code, including 0, gets
            // the red one.
            holder.ticketDueDateView.setCompoundDrawablesWithIntrinsicBounds(
                if (dueDateLabel.colorCode == 1) R.drawable.list_duedate
                else R.drawable.list_duedate_red, 0, 0, 0
            )

            // Responsible email
            val restricted = TicketRepository.getInstance().isRciRestricted()
            // Records whether the restricted check already hid the email, so that the label
            // assignment below is skipped.
            var hidden = false

            // Under restriction, the role is read from the stored database document's participants
            // rather than from ticket.participants; a role of 5 or higher hides the email.
            if (restricted) {
                val document = AppConfig.getInstance()
                    .databaseManager.database
                    .getDocument(ticket.documentId)

                val participants =
                    document.getProperty("participants") as HashMap<String, Any>

                val role = TicketRepository.getInstance()
                    .getCurrentUserRole(participants)

                if (role >= 5) {
                    holder.ticketResponsibleEmailView.visibility = View.GONE
                    hidden = true
                }
            }
            if (!hidden) {
                val email = ticket.responsibleEmail
                // A null email gives empty text and an empty string gives "--"; otherwise the
                // repository's contact label is used, or the raw email when no label is found.
                val label = when {
                    email == null -> ""
                    email.isEmpty() -> "--"
                    else ->
                        TicketRepository.getInstance()
                            .getContactLabel(email) ?: email
                }
                holder.ticketResponsibleEmailView.text = label
            }
            // A new loader is created and started on every bind, with the document id and both
            // captured-image views.
            val loader = DueDateLoader(
                ticket.documentId,
                holder.ticketCapturedImageOne,
                holder.ticketCapturedImageTwoView
            )
            loader.start()


            // Read-only users and sessions without printEnabled get neither swipe action.
            // Otherwise print is shown, and archive is shown only when canEdit is true, with its
            // icon following the ticket's current archived flag.
            if (SessionManager.getInstance().currentUser.isReadOnly) {
                holder.archiveOnSwipeContainer.visibility = View.GONE
                holder.printOnSwipeContainer.visibility = View.GONE
            } else {
                if (!printEnabled) {
                    holder.archiveOnSwipeContainer.visibility = View.GONE
                    holder.printOnSwipeContainer.visibility = View.GONE
                } else {
                    holder.printOnSwipeContainer.visibility = View.VISIBLE

                    if (!canEdit) {
                        holder.archiveOnSwipeContainer.visibility = View.GONE
                    } else {
                        holder.archiveOnSwipeContainer.visibility = View.VISIBLE

                        holder.ticketArchiveImage.setImageResource(
                            if (ticket.isArchived)
                                R.drawable.ticket_list_archive_selected
                            else
                                R.drawable.ticket_list_archive
                        )

                        // The listener looks the ticket up when the result arrives rather than
                        // using the position from bind time, so moved or rebound rows are handled.
                        holder.archiveOnSwipeContainer.setOnClickListener {

                            // The callback's first flag is true once a toggle has run and false
                            // when the dialog was cancelled; only a completed toggle of a ticket
                            // still in the list removes its row.
                            toggleArchive(ticket) { isArchived, success ->
                                val pos = tickets.indexOf(ticket)
                                if (isArchived && pos != -1) {

                                    tickets.removeAt(pos)

                                    if (tickets.isNotEmpty()) {
                                        notifyItemRemoved(pos)
                                        // After removal, itemCount still includes the footer. With
                                        // 5 tickets and pos 1, the list drops to 4 and itemCount
                                        // becomes 5, so the count is 5 - 1 - 1 = 3 and rows 1 to 3
                                        // rebind, leaving the footer alone.
                                        notifyItemRangeChanged(
                                            pos,
                                            itemCount - pos - 1
                                        )
                                    } else {
                                        // Removing the last ticket drops itemCount from 2 to 0
                                        // because the footer disappears too, so a single-item
                                        // removal would not match the new count.
                                        notifyDataSetChanged()
                                    }

                                    // The third argument is true when the repository reported that
                                    // the toggle failed.
                                    listener.onGroupSelected(
                                        ticket.mapReference,
                                        ticket.groupId,
                                        !success
                                    )

                                    listener.updateCount(tickets.size)
                                }
                            }
                        }

                    }
                }
            }


            // Only modes 1 and 2 show the selection image.
            if (selectionMode == -1) {
                holder.linkTicketToAuditImage.visibility = View.GONE
            } else if (selectionMode == 1 || selectionMode == 2) {
                holder.linkTicketToAuditImage.visibility = View.VISIBLE
                // This reads the same element as ticket, because position has not changed within
                // this bind.
                val t: TicketRecord = tickets[position]
                holder.linkTicketToAuditImage.setBackgroundResource(
                    if (t.isSelected)
                        R.drawable.ticket_selection
                    else R.drawable.ticket_unselection
                )
            } else {
                holder.linkTicketToAuditImage.visibility = View.GONE
            }

            // Runs on every item bind, so a rotation is picked up when rows rebind.
            updateImageVisibility(holder)
        }

    }

    /**
     * As an inner class, the holder reads the adapter's current tickets list and listener inside
     * its click handlers.
     */
    inner class TicketViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

        lateinit var footerProgressBar: ProgressBar

        lateinit var foregroundContainer: FrameLayout

        lateinit var ticketStatusIcon: ImageView

        lateinit var ticketCapturedImageOne: ImageView
        lateinit var ticketCapturedImageTwoView: ImageView

        lateinit var ticketIdView: TextView
        lateinit var ticketTitleView: TextView
        lateinit var ticketLastModifiedView: TextView
        lateinit var ticketDescriptionView: TextView
        lateinit var ticketDueDateView: TextView
        lateinit var ticketResponsibleEmailView: TextView

        lateinit var archiveOnSwipeContainer: RelativeLayout
        lateinit var printOnSwipeContainer: RelativeLayout
        lateinit var ticketArchiveImage: ImageView

        lateinit var linkTicketToAuditImage: ImageView

        init {

            // Footer holders bind only the progress bar; all other lateinit fields stay unset and
            // must not be read for them.
            if (viewType == ViewTypes.getFooterType()) {

                footerProgressBar =
                    itemView.findViewById(R.id.pbFooterLoading)
            } else {

                foregroundContainer =
                    itemView.findViewById(R.id.fragment_tickets_list_item_foreground_container_view)

                ticketStatusIcon =
                    itemView.findViewById(R.id.fragment_tickets_list_item_ticket_status_icon_imageview)

                ticketCapturedImageOne =
                    itemView.findViewById(R.id.fragment_tickets_list_item_first_imageview)

                ticketCapturedImageTwoView =
                    itemView.findViewById(R.id.fragment_tickets_list_item_second_imageview)

                ticketIdView =
                    itemView.findViewById(R.id.fragment_tickets_list_item_ticket_id_textview)

                ticketTitleView =
                    itemView.findViewById(R.id.fragment_tickets_list_item_ticket_title_textview)

                ticketLastModifiedView =
                    itemView.findViewById(R.id.fragment_tickets_list_item_ticket_created_time_textView)

                ticketDescriptionView =
                    itemView.findViewById(R.id.fragment_tickets_list_item_ticket_description_textview)

                ticketDueDateView =
                    itemView.findViewById(R.id.fragment_tickets_list_item_due_date_textview)

                ticketResponsibleEmailView =
                    itemView.findViewById(R.id.fragment_tickets_list_item_responsible_email_id_textview)

                archiveOnSwipeContainer =
                    itemView.findViewById(R.id.fragment_tickets_list_item_archiveOnSwipe_container_view)

                printOnSwipeContainer =
                    itemView.findViewById(R.id.fragment_tickets_list_item_printOnSwipe_container_view)

                ticketArchiveImage =
                    itemView.findViewById(R.id.fragment_tickets_list_item_archive_imageView)

                setSwipeView(itemView.findViewById(R.id.fragment_ticket_list_item_swipeLayout))

                linkTicketToAuditImage =
                    itemView.findViewById(R.id.fragment_tickets_list_item_linkTicketToAudit_imageView)

                // Must run after every text view above is assigned, since applyTypefaces writes to
                // all six of them.
                applyTypefaces(itemView)

                // Clicks that arrive while the row has no adapter position are ignored by the
                // NO_POSITION check.
                foregroundContainer.setOnClickListener {
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    // Collects the ids of every ticket in the current order; a null documentId on
                    // any ticket throws through !!, not only on the clicked row.
                    val ids = ArrayList<String>().apply {
                        for (t in tickets) {
                            add(t.documentId!!)
                        }
                    }

                    // adapterPosition is read at click time; a click while the item is being
                    // removed (NO_POSITION) is ignored above.
                    val selectedTicketId =
                        tickets[adapterPosition].documentId!!

                    listener.onTicketSelected(
                        ids,
                        selectedTicketId,
                        adapterPosition
                    )
                    // Rebinds the clicked row after the fragment has handled the selection.
                    notifyItemChanged(adapterPosition)
                }

                // Passes only the clicked row's id to listener.sortTickets.
                printOnSwipeContainer.setOnClickListener {
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val ticketId =
                        tickets[adapterPosition].documentId!!
                    listener.sortTickets(ticketId)
                }

                linkTicketToAuditImage.setOnClickListener {
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    val ticketId =
                        tickets[adapterPosition].documentId!!
                    listener.onTicketClicked(ticketId)
                    // The row is rebound after the fragment handles the id, so its selection image
                    // is redrawn from the ticket's isSelected value.
                    notifyItemChanged(adapterPosition)
                }
            }
        }

        /**
         * Loads both fonts from assets each time a holder is created; a null view leaves the
         * default typefaces in place.
         */
        fun applyTypefaces(view: View?) {
            if (view != null) {
                val robotoRegular = Typeface.createFromAsset(
                    view.context.assets,
                    "Roboto-Regular.ttf"
                )
                val robotoMedium = Typeface.createFromAsset(
                    view.context.assets,
                    "Roboto-Medium.ttf"
                )

                ticketIdView.typeface = robotoRegular
                ticketTitleView.typeface = robotoMedium
                ticketLastModifiedView.typeface = robotoRegular
                ticketDescriptionView.typeface = robotoRegular
                ticketDueDateView.typeface = robotoMedium
                ticketResponsibleEmailView.typeface = robotoMedium
            }
        }

        fun setSwipeView(swipeLayout: EDSwipeMenuView) {
            // The swipe layout is not kept.
        }
    }

    /***********************************************
     * - Helper Functions
     **********************************************/
    fun isEmpty(): Boolean = tickets.isEmpty()

    fun refresh() = notifyDataSetChanged()

    /**
     * Empties the list without notifying the RecyclerView, so callers need refresh() afterwards
     * for the item count to catch up.
     */
    fun clear() = tickets.clear()

    /**
     * A null documentId becomes the string "null" through Kotlin's nullable toString.
     */
    fun getTicketIds(): List<String> {
        val ids = ArrayList<String>()

        for (t in tickets) {
            ids.add(t.documentId.toString())
        }

        return ids
    }

    /**
     * Scanning continues after a match, so every ticket with that id is flipped and each is
     * notified at the index that indexOf returns for it.
     */
    fun toggleTicketSelection(ticketId: String) {
        for (t in tickets) {
            if (t.documentId.toString() == ticketId) {

                t.isSelected = !t.isSelected

                val index = tickets.indexOf(t)
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Any orientation other than portrait, including landscape, shows the second captured image.
     */
    fun updateImageVisibility(holder: TicketViewHolder) {
        val currentOrientation = listener.resources.configuration.orientation

        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {

            holder.ticketCapturedImageTwoView.visibility = View.GONE

        } else {

            holder.ticketCapturedImageTwoView.visibility = View.VISIBLE

        }
    }

    /**
     * The archived check goes through the repository with the ticket's mapLink, not through
     * ticket.isArchived. When archived, the callback fires later from a dialog button; otherwise
     * the toggle runs at once and the callback receives (true, success) before this method
     * returns.
     */
    fun toggleArchive(
        ticket: TicketRecord,
        callback: (Boolean, Boolean) -> Unit
    ) {

        val mapLink = ticket.mapLink
        val isArchived = TicketRepository.getInstance().isArchived(mapLink)

        if (isArchived) {

            val dialogManager = AlertDialogHelper.get()
            val context = listener.context!!
            val resources = listener.resources

            val title = resources.getString(R.string.m_lbl_pjt_titl)
            val message = resources.getString(R.string.m_wrn_unarch_tkt)
            val cancel = resources.getString(R.string.m_btn_cancel)
            val ok = resources.getString(R.string.m_btn_ok)

            // The cancel label is paired with CancelCallback and the ok label with ConfirmCallback
            // in the showDialog call below; the second argument and the null are passed through
            // unchanged.
            val onCancel: AlertDialogHelper.PositiveListener =
                CancelCallback(callback)

            val onConfirm: AlertDialogHelper.NegativeListener =
                ConfirmCallback(mapLink, this, ticket, callback)

            dialogManager.showDialog(
                context,
                false,
                null,
                title,
                message,
                cancel,
                onCancel,
                ok,
                onConfirm
            )

        } else {

            val resources = listener.resources
            val versionName =
                resources.getString(R.string.version_name)

            val success = TicketRepository.getInstance()
                .toggleArchive(ticket, versionName)

            callback.invoke(true, success)
        }
    }

    /**
     * Reports (false, false), which the archive click handler treats as nothing to remove.
     */
    class CancelCallback(
        private val callback: (Boolean, Boolean) -> Unit
    ) : AlertDialogHelper.PositiveListener {
        override fun onClick() {
            callback.invoke(false, false)
        }
    }

    /**
     * Clears the archived state for mapLink before toggling the ticket, then reports (true,
     * result) so the row is removed from the list.
     */
    class ConfirmCallback(
        private val mapLink: String?,
        private val adapter: TicketListAdapter,
        private val ticket: TicketRecord,
        private val callback: (Boolean, Boolean) -> Unit
    ) : AlertDialogHelper.NegativeListener {
        override fun onClick() {
            TicketRepository.getInstance()
                .clearArchived(mapLink, adapter.listener.context)

            val resources =
                adapter.listener.resources
            val version =
                resources.getString(R.string.version_name)

            val result =
                TicketRepository.getInstance()
                    .toggleArchive(ticket, version)

            callback.invoke(true, result)
        }
    }

    /**
     * Only the first ticket with that id changes, and the whole list is refreshed rather than one
     * row; a null documentId never equals ticketId.
     */
    fun setTicketSelected(ticketId: String, selected: Boolean) {
        for (t in tickets) {
            if (ticketId == t.documentId) {
                t.isSelected = selected
                notifyDataSetChanged()
                break
            }
        }
    }
}
