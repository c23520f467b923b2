/*
 * Builds a full-screen dialog over the ticket_sorting_dialog layout and wires each control to
 * working copies of the caller's sort and filter. show3 clones both, copies the tag list, inflates
 * the view, and has bind attach listeners that write straight into those copies. The copies reach
 * TicketSortFilterListener only through the apply button, while reset reports fresh objects
 * instead. Call setHideDates before show3, because bind reads hideDates only once.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R

/**
 * The ticket list's sort and filter dialog, the ticket counterpart of the audit SortFilterDialog:
 * sort field and direction, status, archived, tags, the people of the ticket and date ranges.
 * It edits copies; apply hands them to the listener, back drops them.
 */
class SortFilterDialog2 {

    interface TicketSortFilterListener {
        fun onFilterChanged(sortOption: TicketSort, ticketFilter: TicketFilter)
    }

    /**
     * Read once in bind; when true, it hides the whole date-range block.
     */
    private var hideDates = false
    /**
     * Both copies are lateinit and set by show3, so bind must run only after show3 has assigned
     * them.
     */
    private lateinit var sort: TicketSort
    private lateinit var filter: TicketFilter
    /**
     * Kept so the reset and apply buttons can dismiss the dialog; it is null until show3 runs.
     */
    private var dialog: Dialog? = null

    fun setHideDates(hide: Boolean) {
        hideDates = hide
    }

    fun show3(activity: Activity, filter: TicketFilter, sort: TicketSort, listener: TicketSortFilterListener) {
        this.sort = sort.clone() as TicketSort
        this.filter = filter.clone() as TicketFilter
        // A fresh list, so adding or removing tags in the dialog leaves the caller's filter.tags
        // alone, even if the clone still shares it.
        this.filter.tags = ArrayList(filter.tags)
        val view = activity.layoutInflater.inflate(R.layout.ticket_sorting_dialog, null)
        // bind runs before dialog is assigned, but its buttons read dialog only when clicked, by
        // which time it is set.
        bind(activity, view, listener)
        // on the app theme the dialog fills the screen's width, as the audits' sort dialog does
        dialog = Dialog(activity, R.style.AppTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(view)
            // Since the dialog is not cancelable, the key listener below is what lets back close
            // it.
            setCancelable(false)
            // Returning true consumes the back key, while other keys return false and pass on.
            setOnKeyListener { d, keyCode, _ -> if (keyCode == KeyEvent.KEYCODE_BACK) { d.dismiss(); true } else false }
            show()
        }
    }

    private fun bind(activity: Activity, view: View, listener: TicketSortFilterListener) {
        // Maps each radio button to the sort field name it selects; the reverse lookup below needs
        // each name to appear once.
        val fields = mapOf(
            R.id.ticket_sorting_dialog_title_radioButton to "title",
            R.id.ticket_sorting_dialog_author_radioButton to "author",
            R.id.ticket_sorting_dialog_creation_date_radioButton to "creationDate",
            R.id.ticket_sorting_dialog_lastModified_radioButton to "lastModifiedDate",
            R.id.ticket_sorting_dialog_dueDate_radioButton to "dueDate"
        )
        val sortGroup = view.findViewById<RadioGroup>(R.id.ticket_sorting_dialog_sort_radioGroup)
        // sort.fieldName must be one of the five names, because first throws
        // NoSuchElementException for a null or unknown field.
        sortGroup.check(fields.entries.first { it.value == sort.fieldName }.key)
        // An id outside the map keeps the current field rather than storing null.
        sortGroup.setOnCheckedChangeListener { _, id -> sort.fieldName = fields[id] ?: sort.fieldName }
        // the chosen direction shows in blue, as in the audits' SortFilterDialog.setDescending
        val ascendingLayout = view.findViewById<ViewGroup>(R.id.ticket_sorting_dialog_ascending_LinearLayout)
        val descendingLayout = view.findViewById<ViewGroup>(R.id.ticket_sorting_dialog_descending_LinearLayout)
        // Reads sort.isDescending on each call, so a click redraws both halves; "== true" treats
        // null as ascending.
        val showDirection = {
            val descending = sort.isDescending == true
            ascendingLayout.setBackgroundResource(if (descending) R.drawable.asc_white else R.drawable.asc_blue)
            (ascendingLayout.getChildAt(0) as ImageView).setImageResource(if (descending) R.drawable.ascending_unselected else R.drawable.ascending_selected)
            descendingLayout.setBackgroundResource(if (descending) R.drawable.des_blue else R.drawable.des_white)
            (descendingLayout.getChildAt(0) as ImageView).setImageResource(if (descending) R.drawable.descending_selected else R.drawable.descending_unselected)
        }
        showDirection()
        ascendingLayout.setOnClickListener { sort.isDescending = false; showDirection() }
        descendingLayout.setOnClickListener { sort.isDescending = true; showDirection() }

        // the three states are one choice: checking one clears the others
        val states = mapOf(
            "created" to view.findViewById<CheckBox>(R.id.ticket_sorting_dialog_created_checkBox),
            "started" to view.findViewById<CheckBox>(R.id.ticket_sorting_dialog_started_checkBox),
            "completed" to view.findViewById<CheckBox>(R.id.ticket_sorting_dialog_completed_checkBox)
        )
        // A box starts checked only if it names filter.status, so at most one is checked, and a
        // status outside the three leaves all of them clear.
        for ((state, box) in states) {
            box.isChecked = filter.status == state
            box.setOnClickListener {
                // Unchecking the active box clears the status to null.
                filter.status = if (box.isChecked) state else null
                // Setting isChecked fires no click listener, so each click writes filter.status
                // exactly once.
                states.values.filter { it != box }.forEach { it.isChecked = false }
            }
        }
        val archived = view.findViewById<SwitchCompat>(R.id.ticket_sorting_dialog_showAll_switch)
        archived.isChecked = filter.isArchived
        archived.setOnCheckedChangeListener { _, checked -> filter.isArchived = checked }

        val tagList = view.findViewById<RecyclerView>(R.id.ticket_sorting_dialog_selectedTag_recyclerView)
        // Tags show as a horizontal row.
        tagList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val tagAdapter = EDSelectedTagAdapter(filter.tags, object : EDSelectedTagAdapter.Listener {
            override fun onTagRemoved(index: Int) {
                // Removes the tag at the index the adapter reports, then reads the adapter back
                // from tagList to redraw the row.
                filter.tags.removeAt(index)
                (tagList.adapter as EDSelectedTagAdapter).updateTags(filter.tags)
            }
        })
        tagList.adapter = tagAdapter
        val tagText = view.findViewById<EditText>(R.id.ticket_sorting_dialog_tag_textView)
        // Any editor action adds the trimmed text once and clears the field either way. The check
        // is case-sensitive: "  wall " adds "wall", and a later "wall" is skipped, but "Wall" is
        // still added.
        tagText.setOnEditorActionListener { _, _, _ ->
            val tag = tagText.text.toString().trim()
            if (tag.isNotEmpty() && !filter.tags.contains(tag)) filter.tags.add(tag)
            tagText.setText("")
            tagAdapter.updateTags(filter.tags)
            true
        }

        // The candidate e-mails are the current project's ticket people, gathered by role.
        val project = AppConfig.getInstance().currentProject
        val repository = TicketRepository.getInstance()
        val responsible = repository.getResponsibleTicketIds(project)
        val consulted = repository.getConsultedTicketIds(project)
        val informed = repository.getInformedTicketIds(project)
        // Each e-mail appears once, in first-seen order; for example, [a, b] + [b, c] + [] gives
        // [a, b, c].
        val everyone = (responsible + consulted + informed).distinct()
        bindPerson(activity, view, R.id.ticket_sorting_dialog_roles_email_id_spinner, responsible, filter.responsibleEmail) { filter.responsibleEmail = it }
        bindPerson(activity, view, R.id.ticket_sorting_dialog_author_email_id_spinner, consulted, filter.authorEmail) { filter.authorEmail = it }
        bindPerson(activity, view, R.id.ticket_sorting_dialog_informed_email_id_spinner, informed, filter.informedEmail) { filter.informedEmail = it }
        bindPerson(activity, view, R.id.ticket_sorting_dialog_creator_email_id_spinner, everyone, filter.creatorEmail) { filter.creatorEmail = it }
        bindPerson(activity, view, R.id.ticket_sorting_dialog_lastModifier_spinner, everyone, filter.lastModifierEmail) { filter.lastModifierEmail = it }

        // Hiding only removes the fields from view. They are still prefilled below, and apply
        // reads all six, so stored dates are written back unchanged.
        view.findViewById<View>(R.id.ticket_sorting_dialog_dates_linearLayout).visibility = if (hideDates) View.GONE else View.VISIBLE
        // The order must match values below and the indices in apply: start then end, for
        // creation, modification and due.
        val dates = listOf(
            R.id.ticket_sorting_dialog_creation_from_editText, R.id.ticket_sorting_dialog_creation_to_editText,
            R.id.ticket_sorting_dialog_modified_from_editText, R.id.ticket_sorting_dialog_modified_to_editText,
            R.id.ticket_sorting_dialog_due_from_editText, R.id.ticket_sorting_dialog_due_to_editText
        ).map { view.findViewById<EditText>(it) }
        val values = listOf(filter.startCreationDate, filter.endCreationDate, filter.startModificationDate,
            filter.endModificationDate, filter.startDueDate, filter.endDueDate)
        // Prefills each field by index; a null bound shows as an empty field.
        dates.forEachIndexed { i, field -> field.setText(values[i] ?: "") }

        // Reset ignores the edited copies and reports a new sort by lastModifiedDate with a new,
        // empty TicketFilter.
        view.findViewById<View>(R.id.ticket_sorting_dialog_reset_textView).setOnClickListener {
            // The dialog is dismissed before the listener runs, just as in apply.
            dialog?.dismiss()
            listener.onFilterChanged(TicketSort(true, "lastModifiedDate"), TicketFilter())
        }
        view.findViewById<View>(R.id.ticket_sorting_dialog_closeOrApply_textView).setOnClickListener {
            // "yyyy-MM-dd" days; an empty field sets no bound
            val typed = dates.map { it.text.toString().trim().ifEmpty { null } }
            filter.startCreationDate = typed[0]; filter.endCreationDate = typed[1]
            filter.startModificationDate = typed[2]; filter.endModificationDate = typed[3]
            filter.startDueDate = typed[4]; filter.endDueDate = typed[5]
            dialog?.dismiss()
            // Hands over the working copies themselves, not new objects.
            listener.onFilterChanged(sort, filter)
        }
    }

    /** A spinner of e-mails after the "select" placeholder; the placeholder sets no filter (null). */
    private fun bindPerson(activity: Activity, view: View, id: Int, emails: List<String>, current: String?, set: (String?) -> Unit) {
        // Position 0 is the placeholder, so e-mail i of the list sits at position i+1.
        val items = listOf(activity.getString(R.string.m_inf_sel_email)) + emails
        val spinner = view.findViewById<Spinner>(id)
        spinner.adapter = ArrayAdapter(activity, R.layout.custom_spinner_left_gravity, items)
        // indexOf returns -1 for a null or unlisted e-mail, and maxOf clamps that to the
        // placeholder at 0; for example, "b" in [select, a, b] selects 2.
        spinner.setSelection(maxOf(0, items.indexOf(current)))
        // Android usually reports the initial selection here once the spinner lays out, so an
        // e-mail missing from the list is reset to null.
        spinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, v: View?, position: Int, rowId: Long) {
                set(if (position == 0) null else items[position])
            }

            // With nothing selected, the filter is left as it is.
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }
    }
}
