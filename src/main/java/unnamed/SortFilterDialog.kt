/*
 * Shows a dialog where the user edits a sort order and a filter for audits, then hands the result
 * to a SortFilterListener. show() clones the passed sort and filter into working copies, inflates
 * and binds the layout, and then builds the dialog. Each widget handler writes straight into those
 * working copies and then refreshes the reset button, the close/apply label and the role indicator
 * icons. The untouched originals are only the baseline for the close/apply label, while fixed
 * defaults are the baseline for enabling reset. Phones get status and archive check boxes and a
 * full-screen dialog; tablets get neither, and they keep status and archived across a reset.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.dradenia.edcontrols.R

/**
 * Holds per-show state, so show() must run before any other member, because nearly every method
 * dereferences context, sort and filter with !!.
 */
class SortFilterDialog {

    /**
     * One flag per role spinner, set by the populate* methods from the filter the dialog opened
     * with; while a flag is true, updateIndicators keeps that role's icon visible whatever the
     * current value, and only hideIndicators clears it.
     */
    private var informedSelected = false
    private var creatorSelected = false
    private var lastModifiedSelected = false
    private var responsibleSelected = false

    /**
     * Working copies that every handler mutates and that commitFilter replaces outright; these,
     * not the originals, are what the listener receives.
     */
    internal var sort: AuditSort? = null
    internal var filter: AuditFilter? = null
    /**
     * The objects passed to show(), kept unchanged so updateApplyText can tell whether the working
     * copies differ from them.
     */
    private var originalSort: AuditSort? = null
    private var originalFilter: AuditFilter? = null
    /**
     * Must be an Activity, because createDialog and the spinner code cast it to one to reach the
     * layout inflater and resources.
     */
    var context: Context? = null

    /**
     * Invoked only from the close/apply button once the person panel is hidden; dismissing with
     * the back key does not call it.
     */
    interface SortFilterListener {
        fun onSortFilterApplied(sort: AuditSort, filter: AuditFilter)
    }

    private var views: DialogViews? = null
    private var listener: SortFilterListener? = null
    private var dialog: Dialog? = null

    /**
     * Edits go to the objects returned by clone(), not to the ones handed to show(), so hasChanges
     * has a separate baseline to compare against.
     */
    private fun copyFromOriginals() {
        this.filter = originalFilter?.clone() as AuditFilter
        this.sort = originalSort?.clone() as AuditSort
    }

    /**
     * Entry point. It stores the inputs first, because createDialog binds views that read filter,
     * sort and context immediately.
     */
    fun show(context: Context, filter: AuditFilter, sort: AuditSort, listener: SortFilterListener) {
        this.context = context
        this.originalFilter = filter
        this.originalSort = sort
        this.listener = listener
        copyFromOriginals()
        createDialog()
        // This must follow createDialog, since dialog is still null before that and the dialog?.
        // call would silently do nothing.
        setKeyListener()

    }

    /**
     * Builds and shows the dialog around the freshly bound layout; tablets get a default-themed
     * window, phones a full-screen AppTheme one.
     */
    private fun createDialog() {

        val inflater = (context as Activity).layoutInflater
        val view = inflater.inflate(R.layout.audit_sorting_dialog, null)
        bindViews(view)
        if (AppHelper.instance.isTablet(context!!)) {
            dialog = Dialog(context!!)
        } else {
            dialog = Dialog(context!!, R.style.AppTheme)
            // Phones get a full-screen dialog with a translucent status bar
            val w = dialog!!.window
            if (w != null) {
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        // Android only accepts window features before content is set, so this call has to stay
        // ahead of setContentView.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(view)
        // With cancelling disabled, touches outside do not close the dialog, and the back key is
        // handled only by the listener from setKeyListener.
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * Makes back dismiss the dialog without notifying the listener, so any edits to the working
     * copies are discarded from the caller's point of view.
     */
    private fun setKeyListener() {
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { di, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                di.dismiss()
                // Returning true consumes the back key so the default handling does not also run;
                // any other key returns false and passes through.
                return@OnKeyListener true
            }
            false
        })

    }

    /**
     * Initial sync of widgets from the working copies. The order matters: the reset button and
     * switch read filter, restoreSelections sets checks and radios, and the spinners need the
     * flags their populate methods compute.
     */
    private fun bindViews(view: View) {
        views = DialogViews(view)
        updateResetButton()
        updateSwitch()
        restoreSelections()
        updateIndicators()
        populateResponsibleSpinner()
        populateCreatorSpinner()
        populateLastModifiedSpinner()
        populateInformedSpinner()
        // Listeners go on last, so the programmatic setChecked calls above, notably on the
        // show-all switch, do not run the edit handlers during setup.
        setListeners()
    }

    /**
     * True when the working copies differ from the given baseline. A working filter with showAll
     * on always counts as a change, even when everything else matches.
     */
    private fun hasChanges(sort: AuditSort, filter: AuditFilter): Boolean {
        if (this.filter?.showAll!!) {
            return true
        }
        if (!sort.isSameAs(this.sort!!)) {
            return true
        }
        // The tablet flag is passed to isSameAs, so the comparison can differ between layouts, for
        // example around the phone-only status and archive fields.
        return !filter.isSameAs(this.filter!!, AppHelper.instance.isTablet(context!!))
    }

    /**
     * Compares against the originals. For example, if the dialog opened sorted by "title" and the
     * user picks the due date radio, sort no longer matches and the label becomes m_btn_apply;
     * picking "title" again flips it back to m_btn_close.
     */
    private fun updateApplyText() {
        views?.closeOrApplyView?.setText(context?.resources?.getString(if (hasChanges(originalSort!!, originalFilter!!)) R.string.m_btn_apply else R.string.m_btn_close))
    }

    /**
     * Compares against the defaults that commitFilter installs, which are descending
     * lastModifiedDate and an empty AuditFilter, so reset is enabled and white only when there is
     * something to reset.
     */
    private fun updateResetButton() {
        val hasFilterChanges = hasChanges(
                AuditSort(true, "lastModifiedDate"),
                AuditFilter()
        )
        if (hasFilterChanges) {
            views?.resetView?.setTextColor(context?.resources?.getColor(R.color.white)!!)
            views?.resetView?.setEnabled(true)
        } else {
            views?.resetView?.setTextColor(context?.resources?.getColor(R.color.opaque_white)!!)
            views?.resetView?.setEnabled(false)
        }
    }

    /**
     * The switch is hidden when the filter has neither person nor role emails, but its checked
     * state is still synced from showAll.
     */
    private fun updateSwitch() {
        views?.showAllSwitch?.setVisibility(if (filter?.personEmails!!.isEmpty() && filter?.roleEmails!!.isEmpty()) View.GONE else View.VISIBLE)
        views?.showAllSwitch?.setChecked(filter?.showAll!!)
    }

    /**
     * Only swaps backgrounds and icons so exactly one of the two direction buttons looks selected;
     * the callers update sort.descending themselves.
     */
    private fun setDescending(descending: Boolean) {
        if (descending) {
            views?.descendingLayout?.background = context?.resources?.getDrawable(R.drawable.des_blue)
            views?.descendingIcon?.setImageResource(R.drawable.descending_selected)
            views?.ascendingLayout?.background = context?.resources?.getDrawable(R.drawable.asc_white)
            views?.ascendingIcon?.setImageResource(R.drawable.ascending_unselected)
        } else {
            views?.descendingLayout?.background = context?.resources?.getDrawable(R.drawable.des_white)
            views?.descendingIcon?.setImageResource(R.drawable.descending_unselected)
            views?.ascendingLayout?.background = context?.resources?.getDrawable(R.drawable.asc_blue)
            views?.ascendingIcon?.setImageResource(R.drawable.ascending_selected)
        }
    }

    /**
     * Pushes the working copies back into the widgets. It is used at bind time and after
     * commitFilter has replaced sort and filter.
     */
    private fun restoreSelections() {
        if (!AppHelper.instance.isTablet(context!!)) {
            // Only these three exact strings map to a check box; null or any other status clears
            // all three.
            when (filter?.status) {
                "In Progress" -> views?.inProgressCheckBox?.isChecked = true
                "started" -> views?.startedCheckBox?.isChecked = true
                "completed" -> views?.completedCheckBox?.isChecked = true
                else -> {
                    clearStatusChecks()
                }
            }
            views?.archiveCheckBox?.isChecked = filter?.archived!!
        }
        // Position 0 is the m_inf_sel_email placeholder that the populate methods insert, which
        // the spinner listeners translate to null.
        views?.responsibleSpinner?.setSelection(0)
        views?.lastModifiedBySpinner?.setSelection(0)
        views?.informedSpinner?.setSelection(0)
        views?.creatorSpinner?.setSelection(0)
        setDescending(sort?.descending!!)
        // A sortField that matches none of these leaves the radio group as it was.
        when (sort?.sortField) {
            "creationDate" -> views?.creationDateRadio?.isChecked = true
            "lastModifiedDate" -> views?.lastModifiedRadio?.isChecked = true
            "author" -> views?.authorRadio?.isChecked = true
            "title" -> views?.titleRadio?.isChecked = true
            "completionDate" -> views?.completedOnRadio?.isChecked = true
            "dueDate" -> views?.dueDateRadio?.isChecked = true
        }
    }

    private fun setListeners() {
        // Reset replaces both working copies with defaults, then re-syncs the widgets, turns
        // show-all off and clears every role flag and icon.
        views?.resetView?.setOnClickListener {
            commitFilter()
            restoreSelections()
            updateButtons()
            hideIndicators()
        }
        // The same button first backs out of the person panel if it is open; only from the main
        // panels does it dismiss and deliver the working copies, under either label.
        views?.closeOrApplyView?.setOnClickListener {
            if (views?.personFilterLayout?.visibility == View.VISIBLE) {
                views?.personFilterLayout?.visibility = View.GONE
                views?.sortRoot?.visibility = View.VISIBLE
                views?.filterSortRoot?.visibility = View.VISIBLE
                updateIndicators()
            } else {
                dialog?.dismiss()
                listener?.onSortFilterApplied(sort!!, filter!!)
            }
        }
        // Turning show-all on or off wipes every other edit through commitFilter, which keeps only
        // showAll, the email lists and, on tablets, status and archived.
        views?.showAllSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (filter?.showAll == isChecked) return@setOnCheckedChangeListener
            filter?.showAll = isChecked
            commitFilter()
            restoreSelections()
            // Calls these two directly instead of updateButtons, because updateButtons would
            // immediately uncheck the switch just turned on.
            updateResetButton()
            updateApplyText()
        }
        // The three status boxes act like radio buttons: checking one clears the others and
        // re-checks itself, and unchecking the checked one leaves status null.
        views?.inProgressCheckBox?.setOnClickListener { view ->
            val isChecked = (view as CheckBox).isChecked
            if (isChecked) {
                clearStatusChecks()
                views?.inProgressCheckBox?.isChecked = true
                filter?.status = "In Progress"
            } else {
                filter?.status = null
            }
            updateButtons()
        }
        views?.startedCheckBox?.setOnClickListener { view ->
            val isChecked = (view as CheckBox).isChecked
            if (isChecked) {
                clearStatusChecks()
                views?.startedCheckBox?.isChecked = true
                filter?.status = "started"
            } else {
                filter?.status = null
            }
            updateButtons()
        }

        views?.completedCheckBox?.setOnClickListener { view ->
            val isChecked = (view as CheckBox).isChecked
            if (isChecked) {
                clearStatusChecks()
                views?.completedCheckBox?.isChecked = true
                filter?.status = "completed"
            } else {
                filter?.status = null
            }
            updateButtons()
        }
        // Archived simply mirrors the box state; it sits outside the status exclusivity.
        views?.archiveCheckBox?.setOnClickListener { view ->
            filter?.archived = (view as CheckBox).isChecked
            updateButtons()
        }
        // The four spinner listeners share one pattern: the placeholder item maps to null and any
        // other entry is stored as the role value. They refresh only the icons, not the reset
        // button or the close/apply label.
        views?.responsibleSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedItem = parent.selectedItem.toString()
                if (filter != null) {
                    filter!!.responsible = if ((selectedItem == (context as Activity).resources?.getString(R.string.m_inf_sel_email))) null else selectedItem
                }
                updateIndicators()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }


        }

        views?.lastModifiedBySpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedItem = parent.selectedItem.toString()
                if (filter != null) {
                    filter!!.lastModifiedBy = if ((selectedItem == (context as Activity).resources?.getString(R.string.m_inf_sel_email))) null else selectedItem
                }
                updateIndicators()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        views?.creatorSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedItem = parent.selectedItem.toString()
                if (filter != null) {
                    filter!!.creator = if ((selectedItem == (context as Activity).resources?.getString(R.string.m_inf_sel_email))) null else selectedItem
                }
                updateIndicators()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        views?.informedSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val selectedItem = parent.selectedItem.toString()
                if (filter != null) {
                    filter!!.informed = if ((selectedItem == (context as Activity).resources?.getString(R.string.m_inf_sel_email))) null else selectedItem
                }
                updateIndicators()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // Updates the visuals first, then the model. updateButtons afterwards re-evaluates the
        // label and reset state against the new direction.
        views?.ascendingLayout?.setOnClickListener {
            setDescending(false)
            sort?.descending = false
            updateButtons()
        }
        views?.descendingLayout?.setOnClickListener {
            setDescending(true)
            sort?.descending = true
            updateButtons()
        }
        // Swaps the main panels for the person filter panel; the close/apply button reverses this.
        views?.personLayout?.setOnClickListener {
            views?.filterSortRoot?.visibility = View.GONE
            views?.sortRoot?.visibility = View.GONE
            views?.personFilterLayout?.visibility = View.VISIBLE
        }
        // Each sort radio writes its fixed field name, and these names match the ones
        // restoreSelections maps back to radios.
        views?.lastModifiedRadio?.setOnClickListener {
            sort?.sortField = "lastModifiedDate"
            updateButtons()
        }
        views?.authorRadio?.setOnClickListener {
            sort?.sortField = "author"
            updateButtons()
        }
        views?.creationDateRadio?.setOnClickListener {
            sort?.sortField = "creationDate"
            updateButtons()
        }
        views?.completedOnRadio?.setOnClickListener {
            sort?.sortField = "completionDate"
            updateButtons()
        }
        views?.dueDateRadio?.setOnClickListener {
            sort?.sortField = "dueDate"
            updateButtons()
        }
        views?.titleRadio?.setOnClickListener {
            sort?.sortField = "title"
            updateButtons()
        }
    }

    /**
     * Clears the boxes only; callers decide what status becomes.
     */
    private fun clearStatusChecks() {
        views?.inProgressCheckBox?.isChecked = false
        views?.startedCheckBox?.isChecked = false
        views?.completedCheckBox?.isChecked = false
    }

    /**
     * Shared follow-up after any sort or status edit. Show-all is turned off first so that
     * hasChanges, which treats showAll as a change, sees the edit itself.
     */
    private fun updateButtons() {
        uncheckShowAll()
        updateApplyText()
        updateResetButton()
    }

    /**
     * Per role, a flag set at open keeps the icon shown; otherwise the icon shows only when the
     * filter holds a real value, not null and not the placeholder text.
     */
    private fun updateIndicators() {
        if (informedSelected) {
            views?.informedIcon?.visibility = View.VISIBLE
        } else {
            if (filter?.informed.equals(context?.resources?.getString(R.string.m_inf_sel_email)) || filter?.informed == null) {
                views?.informedIcon?.visibility = View.GONE
            } else {
                views?.informedIcon?.visibility = View.VISIBLE
            }
        }
        if (creatorSelected) {
            views?.creatorIcon?.visibility = View.VISIBLE
        } else {
            if (filter?.creator.equals(context?.resources?.getString(R.string.m_inf_sel_email)) || filter?.creator == null) {
                views?.creatorIcon?.visibility = View.GONE
            } else {
                views?.creatorIcon?.visibility = View.VISIBLE
            }
        }
        if (responsibleSelected) {
            views?.responsibleIcon?.visibility = View.VISIBLE
        } else {
            if (filter?.responsible.equals(context?.resources?.getString(R.string.m_inf_sel_email)) || filter?.responsible == null) {
                views?.responsibleIcon?.visibility = View.GONE
            } else {
                views?.responsibleIcon?.visibility = View.VISIBLE
            }
        }
        if (lastModifiedSelected) {
            views?.lastModifiedIcon?.visibility = View.VISIBLE
        } else {
            if (filter?.lastModifiedBy.equals(context?.resources?.getString(R.string.m_inf_sel_email)) || filter?.lastModifiedBy == null) {
                views?.lastModifiedIcon?.visibility = View.GONE
            } else {
                views?.lastModifiedIcon?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Inner class, so its initializer can read context; it is constructed once per show() and
     * stored in views.
     */
    private inner class DialogViews(view: View) {
        /**
         * These lookups use non-null casts, so the inflated layout must contain each id with the
         * matching widget type or construction throws.
         */
        val resetView = view.findViewById<View>(ResourceIds.audit_sorting_dialog_reset_textView) as TextView
        val closeOrApplyView = view.findViewById<View>(ResourceIds.audit_sorting_dialog_closeOrApply_textView) as TextView
        val showAllSwitch = view.findViewById<View>(ResourceIds.audit_sorting_dialog_showAll_switch) as SwitchCompat
        /**
         * These stay null on tablets, so every ?. access to them in the outer class quietly does
         * nothing there.
         */
        var inProgressCheckBox: CheckBox? = null
        var startedCheckBox: CheckBox? = null
        var completedCheckBox: CheckBox? = null
        var archiveCheckBox: CheckBox? = null
        val responsibleSpinner = view.findViewById<View>(ResourceIds.audit_sorting_dialog_roles_email_id_spinner) as Spinner
        val lastModifiedBySpinner = view.findViewById<View>(ResourceIds.audit_sorting_dialog_roles_email_id_lastmodefiedby_spinner) as Spinner
        val creatorSpinner = view.findViewById<View>(ResourceIds.audit_sorting_dialog_roles_email_id_creator_spinner) as Spinner
        val informedSpinner = view.findViewById<View>(ResourceIds.audit_sorting_dialog_roles_email_id_informed_spinner) as Spinner
        /**
         * The four role icons are cast as nullable, so a layout without them still binds.
         */
        val creatorIcon = view.findViewById<View>(ResourceIds.img_creator) as ImageView?
        val lastModifiedIcon = view.findViewById<View>(ResourceIds.img_lastModefied) as ImageView?
        val responsibleIcon = view.findViewById<View>(ResourceIds.img_responsable) as ImageView?
        val informedIcon = view.findViewById<View>(ResourceIds.img_informed) as ImageView?
        val ascendingLayout = view.findViewById<View>(ResourceIds.audit_sorting_dialog_ascending_LinearLayout) as LinearLayout
        val descendingLayout = view.findViewById<View>(ResourceIds.audit_sorting_dialog_descending_LinearLayout) as LinearLayout
        val personLayout = view.findViewById<View>(ResourceIds.linearlayout_person) as LinearLayout
        val sortRoot = view.findViewById<View>(ResourceIds.audit_filter_dialog_sort_root_relativeLayout) as RelativeLayout
        val personFilterLayout = view.findViewById<View>(ResourceIds.layout_person_filter) as LinearLayout
        val filterSortRoot = view.findViewById<View>(ResourceIds.audit_sorting_dialog_sort_root_relativeLayout) as RelativeLayout
        val ascendingIcon = view.findViewById<View>(ResourceIds.audit_sorting_dialog_ascending_ImageView) as ImageView
        val descendingIcon = view.findViewById<View>(ResourceIds.audit_sorting_dialog_descending_ImageView) as ImageView
        private val radioGroup = view.findViewById<View>(ResourceIds.audit_sorting_dialog_sort_radioGroup) as RadioGroup
        val lastModifiedRadio = view.findViewById<View>(ResourceIds.audit_sorting_dialog_lastModified_radioButton) as RadioButton
        val authorRadio = view.findViewById<View>(ResourceIds.audit_sorting_dialog_author_radioButton) as RadioButton
        val creationDateRadio = view.findViewById<View>(ResourceIds.audit_sorting_dialog_creation_date_radioButton) as RadioButton
        val completedOnRadio = view.findViewById<View>(ResourceIds.audit_sorting_dialog_completed_on_radioButton) as RadioButton
        val dueDateRadio = view.findViewById<View>(ResourceIds.audit_sorting_dialog_dueDate_radioButton) as RadioButton
        val titleRadio = view.findViewById<View>(ResourceIds.audit_sorting_dialog_title_radioButton) as RadioButton

        init {
            updateIndicators()
            // Status check boxes only exist in the phone layout
            if (!AppHelper.instance.isTablet(context!!)) {
                inProgressCheckBox = view.findViewById<View>(ResourceIds.audit_sorting_dialog_inprogress_checkBox) as CheckBox?
                startedCheckBox = view.findViewById<View>(ResourceIds.audit_sorting_dialog_started_checkBox) as CheckBox?
                completedCheckBox = view.findViewById<View>(ResourceIds.audit_sorting_dialog_completed_checkBox) as CheckBox?
                archiveCheckBox = view.findViewById<View>(ResourceIds.audit_sorting_dialog_archive_checkBox) as CheckBox?
            }
        }
    }

    /**
     * Fills the responsible spinner with the placeholder followed by the repository's list for the
     * current project, selects the filter's current value, and sets responsibleSelected.
     */
    private fun populateResponsibleSpinner() {
        val firstItem = (context as Activity).resources?.getString(R.string.m_inf_sel_email)!!
        val roles = ArrayList<String>()
        roles.add(0, firstItem)
        val responsibleRoles = TicketRepository.getInstance().getResponsibleTicketIds(AppConfig.getInstance().currentProject)
        // The !! means a null list from the repository throws here instead of producing an empty
        // spinner.
        roles.addAll(responsibleRoles!!)
        val alRes = ArrayAdapter(context!! as Activity, R.layout.custom_spinner_left_gravity, roles)
        alRes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        views?.responsibleSpinner?.adapter = alRes
        // A stored value equal to the placeholder text is normalized to null, so the flag below
        // stays false for it.
        if (filter?.responsible != null) {
            if (filter?.responsible.equals(context?.resources?.getString(R.string.m_inf_sel_email))) {
                filter?.responsible = null
            } else {
                // indexOf returns -1 when the stored value is not among the entries.
                views?.responsibleSpinner?.setSelection(roles.indexOf(filter!!.responsible))
            }
        } else {
            filter?.responsible = null
        }
        // The flag records whether a real value was set when the dialog opened, and from then on
        // it drives updateIndicators.
        responsibleSelected = filter?.responsible != null
        if (!responsibleSelected) views?.responsibleIcon?.visibility = View.GONE
        if (filter?.responsible.equals(context?.resources?.getString(R.string.m_inf_sel_email))) {
            responsibleSelected = false
            views?.responsibleIcon?.visibility = View.GONE
        }
    }

    /**
     * Same pattern as populateResponsibleSpinner, but the entries come from getAuditLastModifiers
     * and not from a per-project lookup.
     */
    private fun populateLastModifiedSpinner() {
        val firstItem = (context as Activity).resources?.getString(R.string.m_inf_sel_email)!!
        val roles = ArrayList<String>()
        roles.add(0, firstItem)
        val lastModifiers = TicketRepository.instance.getAuditLastModifiers()
        roles.addAll(lastModifiers!!)
        val alRes = ArrayAdapter(context!! as Activity, R.layout.custom_spinner_left_gravity, roles)
        alRes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        views?.lastModifiedBySpinner?.adapter = alRes
        if (filter?.lastModifiedBy != null) {
            if (filter?.lastModifiedBy.equals(context?.resources?.getString(R.string.m_inf_sel_email))) {
                filter?.lastModifiedBy = null
            } else {
                views?.lastModifiedBySpinner?.setSelection(roles.indexOf(filter!!.lastModifiedBy))
            }
        } else {
            filter?.lastModifiedBy = null
        }
        lastModifiedSelected = filter?.lastModifiedBy != null
        if (!lastModifiedSelected) views?.lastModifiedIcon?.visibility = View.GONE

        if (filter?.lastModifiedBy.equals(context?.resources?.getString(R.string.m_inf_sel_email))) {
            lastModifiedSelected = false
            views?.lastModifiedIcon?.visibility = View.GONE
        }
    }

    /**
     * Same pattern for the creator role, with entries from getAuditCreators.
     */
    private fun populateCreatorSpinner() {
        val firstItem = (context as Activity).resources?.getString(R.string.m_inf_sel_email)!!
        val roles = ArrayList<String>()
        roles.add(0, firstItem)
        val creators = TicketRepository.instance.getAuditCreators()
        roles.addAll(creators!!)
        val alRes = ArrayAdapter(context!! as Activity, R.layout.custom_spinner_left_gravity, roles)
        alRes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        views?.creatorSpinner?.adapter = alRes
        if (filter?.creator != null) {
            if (filter?.creator.equals(context?.resources?.getString(R.string.m_inf_sel_email))) {
                filter?.creator = null
            } else {
                views?.creatorSpinner?.setSelection(roles.indexOf(filter!!.creator))
            }
        } else {
            filter?.creator = null
        }
        creatorSelected = filter?.creator != null
        if (!creatorSelected) views?.creatorIcon?.visibility = View.GONE

        if (filter?.creator.equals(context?.resources?.getString(R.string.m_inf_sel_email))) {
            creatorSelected = false
            views?.creatorIcon?.visibility = View.GONE
        }
    }

    /**
     * Same pattern for the informed role, with entries from getInformedTicketIds for the current
     * project.
     */
    private fun populateInformedSpinner() {
        val firstItem = (context as Activity).resources?.getString(R.string.m_inf_sel_email)!!
        val roles = ArrayList<String>()
        roles.add(0, firstItem)
        val informedRoles = TicketRepository.getInstance().getInformedTicketIds(AppConfig.getInstance().currentProject)
        roles.addAll(informedRoles!!)
        val alRes = ArrayAdapter(context!! as Activity, R.layout.custom_spinner_left_gravity, roles)
        alRes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        views?.informedSpinner?.adapter = alRes
        if (filter?.informed != null) {
            if (filter?.informed.equals(context?.resources?.getString(R.string.m_inf_sel_email))) {
                filter?.informed = null
            } else {
                views?.informedSpinner?.setSelection(roles.indexOf(filter!!.informed))
            }
        } else {
            filter?.informed = null
        }
        informedSelected = filter?.informed != null
        if (!informedSelected) views?.informedIcon?.visibility = View.GONE
        if (filter?.informed.equals(context?.resources?.getString(R.string.m_inf_sel_email))) {
            informedSelected = false
            views?.informedIcon?.visibility = View.GONE
        }
    }

    /**
     * Resets the working copies to defaults while carrying some fields over. For example, on a
     * phone a filter with status "started", archived true and showAll true comes out with status
     * and archived at AuditFilter defaults and showAll still true; on a tablet status and archived
     * are carried over as well.
     */
    private fun commitFilter() {
        val personEmails = filter?.personEmails
        val roleEmails = filter?.roleEmails
        // The as Boolean casts throw if filter is null, so this runs only while a dialog is bound.
        val isArchived = filter?.archived as Boolean
        val status = filter?.status
        val showAll = filter?.showAll as Boolean

        // The same default sort that updateResetButton treats as "nothing to reset".
        sort = AuditSort(true, "lastModifiedDate")

        filter = AuditFilter()
        filter?.personEmails = personEmails
        filter?.roleEmails = roleEmails
        filter?.showAll = showAll
        // On tablets there are no status or archive widgets to reset them from, so the existing
        // values are carried over unchanged.
        if (this@SortFilterDialog.context?.let { AppHelper.instance.isTablet(it) }!!) {
            filter?.archived = isArchived
            filter?.status = status
        }

    }

    /**
     * Used only by reset. It clears the sticky per-role flags so updateIndicators goes back to
     * judging icons by the current filter values.
     */
    private fun hideIndicators() {
        lastModifiedSelected = false
        informedSelected = false
        creatorSelected = false
        responsibleSelected = false
        views?.responsibleIcon?.visibility = View.GONE
        views?.informedIcon?.visibility = View.GONE
        views?.lastModifiedIcon?.visibility = View.GONE
        views?.creatorIcon?.visibility = View.GONE
    }

    /**
     * showAll is cleared on the model before the switch is unchecked, so the switch listener's
     * guard sees no change and does not run commitFilter.
     */
    private fun uncheckShowAll() {
        if (views?.showAllSwitch?.isChecked!!) {
            filter?.showAll = false
            views?.showAllSwitch?.isChecked = false
        }
    }
}
