/*
 * Shows a dialog where the user picks a sort order and filters for a file list: sort field and
 * direction, last modifier, up to ten tags, a modification date range, archived items and a
 * show-all switch. show2 stores the caller's filter and sort, initData clones them into working
 * copies and builds the tag list, and showDialog inflates the layout and wires every widget
 * through bindViews. Click handlers edit only the working filter and sort, then refresh the apply
 * and reset buttons. The apply button either returns from the tag or date panel to the main panel
 * or dismisses the dialog and hands the working sort and filter to the listener. Helpers reach
 * widgets through views with safe calls, so they do nothing until bindViews has set it, while the
 * !! reads of filter and sort need initData to have run.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.couchbase.lite.CouchbaseLiteException
import com.dradenia.edcontrols.R
import java.util.Comparator
import java.util.regex.Pattern

/**
 * Acts as the tag list's check callback, the text watcher for the tag search field and the date
 * picker callback, so the adapters and the picker call straight back into this object.
 */
class FileSortFilterDialog : TagFilterAdapter.TagCheckListener, TextWatcher, DateSetListener {
    private var activity: Activity? = null
    /**
     * The filter the caller passed to show2. updateApplyButton compares the working copy against
     * it, and initData reads its tags to pre-check the tag list.
     */
    private var initialFilter: EDFileFilter? = null
    /**
     * The sort the caller passed to show2, compared against the working sort to choose the Apply
     * or Close label.
     */
    private var initialSort: EDFileSort? = null
    private var listener: FileSortFilterListener? = null
    private var tagList: ArrayList<String> = arrayListOf()
    private var dialog: Dialog? = null
    private var views: DialogViews? = null
    /**
     * Working copy cloned from initialFilter in initData. Every handler edits this object, and
     * onCloseClick passes it to the listener on dismiss.
     */
    private var filter: EDFileFilter? = null
    /**
     * Working copy of initialSort that the sort radios and direction buttons edit.
     */
    private var sort: EDFileSort? = null
    /**
     * Tags shown in the selected-tag strip. They are seeded from the initial filter, refilled from
     * filter.tags each time the tag panel opens, and onTagChecked caps them at ten.
     */
    private var selectedTags: ArrayList<EDFileTag> = arrayListOf()
    /**
     * Every known tag as an EDFileTag whose id is its position in the sorted list. Its isChecked
     * flags drive the checkboxes of TagFilterAdapter.
     */
    private val fileTags = arrayListOf<EDFileTag>()

    init {
        TagComparator()
    }


    override fun afterTextChanged(editable: Editable?) {
        println("no implementaion")
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        println("no implementaion")
    }

    /**
     * Runs on each keystroke in the tag search field and narrows the tag list adapter to the
     * current text.
     */
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        filterTags(sequence.toString())
    }



    /**
     * Orders tags by their first character. Two letter-initial tags compare case-insensitively.
     * Otherwise a tag starting with @, ~ or ^ makes the result -1, and any other pair compares
     * case-sensitively.
     */
    class TagComparator : Comparator<EDFileTag> {
        override fun compare(o1: EDFileTag, o2: EDFileTag):Int {

            var b1 = Character.isLetter(o1.tag.toString()[0])
            var b2 = Character.isLetter(o2.tag.toString()[0])
            val noLetterPattern = Regex("[@~^]")

            // Both tags start with letters, so this takes the case-insensitive comparison. For
            // example, "apple" against "Banana" is negative, so apple comes first despite the
            // capital B.
            return if (b1 && b2) {
                if (!b1 && !b2) {
                    o1.tag.toString().compareTo(o2.tag.toString())
                } else {
                    if (b1 && b2) {
                        o1.tag.toString().compareTo(o2.tag.toString(), true)
                    } else {
                        if (b1) {
                            1
                        } else -1
                    }
                }
            } else {
                // At least one tag starts with a non-letter. If neither starts with @, ~ or ^, the
                // plain comparison runs, so "1a" against "b" is negative because '1' sorts before
                // 'b'. If either does, the result is -1 whichever argument holds that tag.
                val mcharsym = Pattern.compile(noLetterPattern.toString()).matcher(o1.tag.toString()[0].toString())
                val mcharsym1 = Pattern.compile(noLetterPattern.toString()).matcher(o2.tag.toString()[0].toString())
                if (!mcharsym.find() && !mcharsym1.find()) {
                    o1.tag.toString().compareTo(o2.tag.toString())
                } else {
                    -1
                }
            }
        }
    }

    /**
     * Opens the picker preloaded with the begin field converted by toIsoDate. The tag
     * "ModificationDateBegin" is what routes the chosen date to the begin branch of onDateChosen.
     */
    private fun onModificationBeginClick(view: View) {
        val db = AppUtils.getInstance()
        onShowDatePicker(
                "ModificationDateBegin",
                db.toIsoDate(views?.beginFieldTextView?.text.toString()))
    }


    /**
     * Updates the date label in the filter view.
     */
    private fun updateDateLabel() {
        var dateText = ""
        // Either end of the range being set is enough to show the "modified" label. With neither
        // set, the text stays empty and ifEmpty swaps in the select-date prompt.
        if (filter?.modificationDateBegin != null || filter?.modificationDateEnd != null) {
            dateText += activity?.resources?.getString(R.string.m_lbl_mod)
        }
        views?.selectDateTextView?.text = dateText.ifEmpty { activity?.resources?.getString(R.string.m_lbl_slt_date) }
    }

    /**
     * Populates the last modifier spinner and restores its selection.
     */
    private fun populateSpinner() {
        val spinnerItems = TicketRepository.getInstance().fileTags
        val modifyers = TicketRepository.getInstance().fileLastModifiers
        val selectMail = activity?.resources?.getString(R.string.m_inf_sel_email)
        val tempModifyerList = arrayListOf<String>()
        // The select-email prompt goes at index 0 as a placeholder meaning no modifier, ahead of
        // the known modifiers.
        tempModifyerList.add(0, selectMail!!)
        tempModifyerList.addAll(modifyers)
        val spinnerArrayAdapter =
                ArrayAdapter(activity!!, R.layout.custom_spinner, tempModifyerList)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        views?.lastModifierSpinner?.adapter = spinnerArrayAdapter
        val lastModifier = filter?.lastModifier
        if (lastModifier != null) {
            // Restores the stored modifier by looking its text up in the built list, so the
            // spinner shows the saved choice again.
            views?.lastModifierSpinner?.setSelection(tempModifyerList.indexOf(filter!!.lastModifier))
        } else {
            // With no modifier stored, the filter holds the placeholder text. onItemSelected maps
            // that text back to null when the spinner reports its selection.
            filter?.lastModifier = selectMail
        }
    }

    /**
     * Updates the visibility and state of the show all switch.
     */
    private fun updateCheckboxes() {

        // The show-all switch is visible only when the filter has showAllItems. The !! throws if
        // filter is null, so this must run after initData.
        views?.showAllSwitch?.visibility =
                if (filter?.showAllItems!!.isNotEmpty()) View.VISIBLE else View.GONE
        views?.showAllSwitch?.isChecked = filter?.showAll!!
    }

    /**
     * Restores the last selected values for sort order and filter.
     */
    private fun restoreFilterState() {

        // The archive checkbox is set here only on phones. The same assignment further down sets
        // it on every device.
        if (!AppUtils.getInstance().isTablet(activity!!)) {
            views?.archiveCheckBox?.isChecked = filter?.archived as Boolean
        }
        // Puts the spinner on the placeholder. During bindViews, populateSpinner later moves it
        // back to the stored modifier, and on reset the placeholder stays.
        views?.lastModifierSpinner?.setSelection(0)
        // The !! needs sort set by initData or resetFilter.
        var descending: Boolean = sort?.descending!!
        setSortOrderIcons(descending)

        val sortBy: String = sort?.sortBy ?: ""
        // Only these four sortBy values check a radio. Any other value leaves the radio group as
        // it was. The click handlers below write the same strings.
        when (sortBy) {
            "lastModifiedDate" -> views?.lastModifiedRadio?.isChecked = true
            "size" -> views?.sizeRadio?.isChecked = true
            "title" -> views?.titleRadio?.isChecked = true
            "creationDate" -> views?.completedOnRadio?.isChecked = true
            else -> {

            }
        }

        // Set the archive checkbox state
        views?.archiveCheckBox?.isChecked = filter?.archived as Boolean

    }


    /**
     * Updates the tag label in the filter view.
     */
    private fun updateTagLabel() {
        var tagText = ""
        val tags = filter?.tags
        // Throws if filter is null. An empty tag list skips the loop and shows the select-tag
        // prompt.
        if (tags?.isNotEmpty()!!) {
            for (tag in tags!!) {
                tagText += tag.tag + " ,"
            }
        }


        // The text drops the trailing comma and adds a period. For tags x and y, "x ,y ," becomes
        // "x ,y " plus ".", giving "x ,y .".
        views?.tagTextView?.text = if (tagText.isNotEmpty()) {
            tagText.substring(0, tagText.length - 1) + "."
        } else {
            activity?.resources?.getString(R.string.m_lbl_select_tag)
        }
    }

    private fun updateSelectedTagState() {
        val tags = selectedTags.size
        // Clear is enabled and white only while at least one tag is selected. Otherwise it is
        // disabled and drawn in a dimmed white.
        if (tags > 0) {
            views?.clearTextView?.isEnabled = true
            views?.clearTextView?.setTextColor(Color.WHITE)
        } else {
            views?.clearTextView?.isEnabled = false
            views?.clearTextView?.setTextColor(Color.parseColor("#80FFFFFF")
            )
        }
    }


    /**
     * Updates the apply/close button text based on the filter state.
     */
    private fun updateApplyButton() {
        // Shows Apply when show-all is on or the working sort or filter differs from what the
        // caller passed in, and Close otherwise. The !! needs show2 to have stored both. The label
        // is only text: onCloseClick applies either way.
        views?.applyTextView?.text =
                activity?.resources?.getString(
                        if (isFilterChanged(
                                        initialSort!!,
                                        initialFilter!!
                                )
                        ) R.string.m_btn_apply else R.string.m_btn_close
                )
    }

    /**
     * Updates the reset button enabled state and text color based on the filter state.
     */
    private fun updateResetButton() {
        // Compares against the defaults that resetFilter installs (descending, by last-modified
        // date, a fresh EDFileFilter). Reset is enabled and white only when something differs or
        // show-all is on.
        val isFilterChanged = isFilterChanged(EDFileSort(true,
                "lastModifiedDate"
        ), EDFileFilter())
        if (isFilterChanged) {
            views?.resetTextView?.setTextColor(activity?.resources?.getColor(R.color.white) as Int)
            views?.resetTextView?.isEnabled = true
        } else {
            views?.resetTextView?.setTextColor(
                    activity?.resources?.getColor(R.color.opaque_white) as Int
            )
            views?.resetTextView?.isEnabled = false
        }
    }

    /**
     * Updates the apply/close and reset buttons and turns the show all switch off.
     */
    private fun updateButtons() {
        // The order matters. updateShowAll runs last, and its programmatic uncheck fires
        // onShowAllChanged through the checked listener, which then rewrites the label that
        // updateApplyButton just set.
        updateApplyButton()
        updateResetButton()
        updateShowAll()
    }

    private fun updateShowAll() {
        // Any edit that calls updateButtons turns show-all off, both on the switch and in the
        // filter.
        val isChecked = views?.showAllSwitch?.isChecked!!
        if (isChecked) {
            views?.showAllSwitch?.isChecked = false
            filter?.showAll = false
        }
    }


    /**
     * Entry point. initData must run before showDialog because bindViews reads the working filter
     * and sort. The key listener is attached last because it needs the dialog that showDialog
     * creates.
     */
    fun show2(
            activity: Activity,
            tagList: ArrayList<String>,
            auditFilter: EDFileFilter,
            auditSort: EDFileSort,
            fileSortFilterDialogViewListener: FileSortFilterListener
    ) {
        this.activity = activity
        this.initialFilter = auditFilter
        this.initialSort = auditSort
        this.tagList = tagList
        this.listener = fileSortFilterDialogViewListener
        initData()
        showDialog()
        setDialogKeyListener()
    }

    private fun showDialog() {
        val viewInf =
                activity?.layoutInflater
        // Inflated without a parent because the view becomes the dialog's content view.
        val view = viewInf!!.inflate(R.layout.file_shorting_dialog, null)
        bindViews(view)
        // Tablets get a plain dialog. Phones get one styled with AppTheme whose window also takes
        // the translucent status bar flag.
        dialog =
                if (AppUtils.getInstance().isTablet(activity!!)) Dialog(activity!!) else Dialog(
                        activity!!,
                        R.style.AppTheme
                ).also { it.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) }

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(view)
        // Not cancelable, so back and outside touches do not cancel it on their own. The back key
        // is handled by onDialogKey instead.
        dialog?.setCancelable(false)
        dialog?.show()
    }

    private fun initData() {
        // Both casts throw if show2 was not given a filter and sort. Edits then go to these
        // clones, and the caller's objects are only compared against.
        filter = initialFilter?.clone() as EDFileFilter
        sort = initialSort?.clone() as EDFileSort
        queryTags("")
        var list = arrayListOf<String>()
        // distinct runs on the raw strings while sortTags trims them. So "a" and " a" both survive
        // here and both come out as "a".
        val uniqueTags = tagList.distinct()
        for (i in 0 until uniqueTags.size) {
            list.add(uniqueTags[i])
        }

        // Each tag's id is its index in the sorted list. For example, [b, 1, #] sorts to [#, 1, b]
        // with ids 0, 1 and 2.
        for (i in 0 until sortTags(list).size) {
            val tagx = sortTags(list)[i]
            val fileTag = EDFileTag(tagx, i)
            fileTags.add(fileTag)
        }

        sortTags(list)
        // Tags from the initial filter are matched by id, that is by position, so their ids must
        // come from the same sorted order for the right boxes to be checked.
        val tagguels = initialFilter?.tags?.size!!
        if (tagguels > 0) {
            for (x1 in initialFilter?.tags!!) {
                for (i2 in 0 until fileTags.size) {
                    var tag2 = fileTags[i2]
                    if (x1.id == tag2.id) {
                        tag2.isChecked = true
                        fileTags[i2] = tag2
                    }
                }
            }
        }

        // The selected-tag strip starts with exactly the initial filter's tags.
        val checkselected = initialFilter?.tags?.size!!
        if (checkselected > 0) {
            for (tag1 in initialFilter?.tags!!) {
                selectedTags.add(tag1)
            }
        }

    }

    private fun resetFilter() {
        // This local holds showAllItems and hides the field of the same name.
        val selectedTags = filter?.showAllItems
        val bechecked = filter?.archived as Boolean
        val isselected = filter?.isSelected
        val isshowAllchecked = filter?.showAll as Boolean
        // Installs the default sort and a fresh filter. showAllItems, showAll and archived carry
        // over from the old filter.
        sort = EDFileSort(true,
                "lastModifiedDate"
        )
        filter = EDFileFilter()
        filter?.showAllItems = selectedTags
        filter?.showAll = isshowAllchecked
        filter?.archived = bechecked
    }


    /**
     * Unchecks every tag in place without refreshing any adapter. Callers rebuild or refresh the
     * tag list themselves.
     */
    private fun clearTagSelection() {


        for (i in 0 until fileTags.size) {
            val tag = fileTags[i]
            tag.isChecked = false
            fileTags[i] = tag
        }
    }


    /**
     * Binds all the views from the XML layout and sets up their initial state.
     */
    private fun bindViews(view: View) {
        views?.lastModifierSpinner?.setSelection(0)
        // Every helper below reaches widgets through views, so they have effect only from here on.
        views = DialogViews(view)
        // State is restored before bindListeners. Setting the checkbox, radios and switch
        // therefore does not yet run their click or change handlers.
        updateResetButton()
        updateCheckboxes()
        restoreFilterState()
        populateSpinner()
        bindListeners()
        // The selected-tag adapter must exist before any handler casts selectedTagRecycler's
        // adapter to FileSelectedTagAdapter.
        setupTagAdapter()

        updateTagLabel()
        updateDateLabel()
        updateDateFields()

    }

    /**
     * Binds listeners to the dialog views.
     */
    private fun bindListeners() {
        // All handlers write to the working filter and sort only. Nothing reaches the caller until
        // onCloseClick dismisses.
        views?.resetTextView?.setOnClickListener { view -> onResetClick(view) }
        views?.clearTextView?.setOnClickListener { view -> onClearClick(view) }
        views?.ascendingLayout?.setOnClickListener { view -> onAscendingClick(view) }
        views?.descendingLayout?.setOnClickListener { view -> onDescendingClick(view) }
        // This single button both leaves the tag or date panel and applies the result, depending
        // on which panel is visible.
        views?.applyTextView?.setOnClickListener { view -> onCloseClick(view) }
        views?.lastModifiedRadio?.setOnClickListener { view -> onLastModifiedClick(view) }
        views?.completedOnRadio?.setOnClickListener { view -> onCreationDateClick(view) }
        views?.titleRadio?.setOnClickListener { view -> onTitleClick(view) }
        views?.sizeRadio?.setOnClickListener { view -> onSizeClick(view) }
        views?.tagTextView?.setOnClickListener { view -> onShowTagsClick(view) }
        views?.lastModifierSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
            ) {
                // Turns the placeholder prompt back into null, so a filter with no modifier
                // carries null rather than the prompt text.
                val selectedValue = parent.selectedItem.toString()
                filter?.lastModifier =
                        if (selectedValue == (activity?.resources?.getString(R.string.m_inf_sel_email))
                        ) null else selectedValue
                updateButtons()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        // Registers this object as the watcher, which sends each edit of the search field to
        // onTextChanged.
        views?.tagSearchEdit?.addTextChangedListener(this)
        views?.closeImage?.setOnClickListener { view -> onClearSearchClick(view) }
        views?.selectDateTextView?.setOnClickListener { view -> onShowDateOptions(view) }
        views?.beginLayout?.setOnClickListener { view -> onModificationBeginClick(view) }
        views?.endLayout?.setOnClickListener { view -> onModificationEndClick(view) }
        views?.archiveCheckBox?.setOnClickListener { view -> onArchiveChecked(view) }
        // Also fires for programmatic changes, such as the uncheck in updateShowAll.
        views?.showAllSwitch?.setOnCheckedChangeListener { view, isChecked ->
            onShowAllChanged(view,
                    isChecked
            )
        }
    }


    private fun onResetClick(view: View) {
        // Cleared before resetFilter copies archived across, so a reset always ends with archived
        // off.
        filter?.archived = false
        resetFilter()
        // Pushes the default sort onto the radios and direction icons and puts the spinner on the
        // placeholder.
        restoreFilterState()
        updateButtons()
        views?.tagTextView?.text = activity?.resources?.getString(R.string.m_lbl_select_tag)
        selectedTags.clear()
        // The selected-tag strip is refreshed after both lists are emptied.
        filter?.tags?.clear()
        (views?.selectedTagRecycler?.adapter as FileSelectedTagAdapter).refresh()

        filter?.modificationDateBegin = null
        filter?.modificationDateEnd = null
        views?.selectDateTextView?.text = activity?.resources?.getString(R.string.m_lbl_slt_date)
        views?.beginFieldTextView?.text = ""
        views?.modificationEndFieldTextView?.text = ""
        // Only the checked flags are cleared here. The tag list redraws when onShowTagsClick or
        // onClearClick builds a new adapter.
        clearTagSelection()
    }

    // Clears the selected tags or the selected dates, depending on the open panel.
    private fun onClearClick(view: View) {
        // Which panel is visible decides what Clear empties: tags in the tag panel, the date range
        // in the date panel.
        if (views?.tagDialogScroll?.visibility == View.VISIBLE) {
            selectedTags.clear()
            clearTagSelection()
            // A new adapter over the same fileTags makes every now-unchecked box redraw. The cache
            // size is set to the tag count.
            views?.tagsRecycler?.adapter = TagFilterAdapter(getFileTags(), this)
            views?.tagsRecycler?.setItemViewCacheSize(getFileTags().size)
            filter?.tags?.clear()
            views?.tagTextView?.text = activity?.resources?.getString(R.string.m_lbl_select_tag)
            (views?.selectedTagRecycler?.adapter as FileSelectedTagAdapter).refresh()
            updateSelectedTagState()
            updateButtons()
            setApplyLabel(false)
        } else if (views?.dateDialogScroll?.visibility == View.VISIBLE) {
            // Clearing the dates disables Clear and resets the label to Close without checking
            // whether anything else changed.
            views?.clearTextView?.isEnabled = false
            views?.clearTextView?.setTextColor(activity?.resources!!.getColor(R.color.opaque_white))
            views?.applyTextView?.text = activity?.resources?.getString(R.string.m_btn_close)
            views?.modificationEndFieldTextView?.text = ""
            views?.beginFieldTextView?.text = ""
            filter?.modificationDateBegin = null
            filter?.modificationDateEnd = null
        }
    }

    // Handles the ascending sort order click event.
   private fun onAscendingClick(view: View) {
        setSortOrderIcons(false)
        sort?.descending = false
        updateButtons()
    }

    // Handles the descending sort order click event.
    private fun onDescendingClick(view: View) {
        setSortOrderIcons(true)
        sort?.descending = true
        updateButtons()
    }

    // Handles the close/apply button click event.
    private fun onCloseClick(view: View) {
        // Three cases: leave the tag panel, leave the date panel, or, from the main panel, dismiss
        // and apply.
        val isTagDialogLayout = views?.tagDialogLayout?.visibility == View.VISIBLE
        if (isTagDialogLayout) {
            views?.clearTextView?.visibility = View.GONE
            views?.tagDialogLayout?.visibility = View.GONE
            views?.tagDialogScroll?.visibility = View.GONE
            views?.resetTextView?.visibility = View.VISIBLE
            views?.fileFilterScroll?.visibility = View.VISIBLE
            views?.filterSortLayout?.visibility = View.VISIBLE
            // The apply label is not recomputed when leaving the tag panel. It keeps the one set
            // while choosing tags.
            updateResetButton()
            hideKeyboard()
        } else if (views?.dateDialogScroll?.visibility == View.VISIBLE) {
            views?.dateDialogScroll?.visibility = View.GONE
            views?.clearTextView?.visibility = View.GONE
            updateDateLabel()
            views?.resetTextView?.visibility = View.VISIBLE
            views?.fileFilterScroll?.visibility = View.VISIBLE
            views?.filterSortLayout?.visibility = View.VISIBLE
            updateResetButton()
            updateApplyButton()
        } else {
            // The dialog is dismissed before the listener gets the working sort and filter. The !!
            // needs initData to have run.
            dialog?.dismiss()
            listener?.onFilterApplied(sort!!,
                    filter!!
            )
        }
    }

    // Handles tag view click event.
    private fun onShowTagsClick(view: View?) {
        // Hides the main panel and shows the tag panel, with Clear in place of Reset.
        views?.resetTextView?.visibility = View.GONE
        views?.fileFilterScroll?.visibility = View.GONE
        views?.filterSortLayout?.visibility = View.GONE
        views?.clearTextView?.visibility = View.VISIBLE
        views?.tagDialogLayout?.visibility = View.VISIBLE
        views?.tagDialogScroll?.visibility = View.VISIBLE
        // A new adapter is built on each opening over the shared fileTags, so the check states
        // persist between openings.
        views?.tagsRecycler?.adapter = TagFilterAdapter(getFileTags(), this)
        views?.tagsRecycler?.setItemViewCacheSize(getFileTags().size)
        views?.tagsRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                hideKeyboard()
            }
        })
        if (selectedTags.isNotEmpty()) selectedTags.clear()
        // Resyncs the selected strip from the working filter, dropping any selected tags that are
        // not in filter.tags.
        val tags = filter?.tags!!
        for (tag in tags) selectedTags.add(tag)

        views?.tagsRecycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                hideKeyboard()
            }
        })
        updateSelectedTagState()
        updateButtons()

    }

 private fun onLastModifiedClick(view: View) {
        // These sortBy strings must match the ones restoreFilterState maps back to radios.
        sort?.sortBy = "lastModifiedDate"
        updateButtons()
    }

    // Handles the Creation Date click event.
private fun onCreationDateClick(view: View) {
        sort?.sortBy = "creationDate"
        updateButtons()
    }

    // Handles the title click event.
private fun onTitleClick(view: View) {
        sort?.sortBy = "title"
        updateButtons()
    }

    // Handles the size click event.
private fun onSizeClick(view: View) {
        sort?.sortBy = "size"
        updateButtons()
    }

    // Handles select date click event.
    private fun onShowDateOptions(view: View?) {
        val dateLabel = views?.selectDateTextView?.text
        val selectDateLabel = activity?.resources?.getString(R.string.m_lbl_slt_date)
        if (dateLabel === selectDateLabel) {
            views?.clearTextView?.isEnabled = false
            views?.clearTextView?.setTextColor(activity?.resources!!.getColor(R.color.opaque_white))
        }
        val endLayout: RelativeLayout? = views?.endLayout
        // The end field is enabled only when it already shows a date. Choosing a begin date fills
        // it.
        val hasEndDate: Boolean = views?.modificationEndFieldTextView?.text!!.length > 0
        setDateFieldEnabled(views?.modificationEndTextView, endLayout, hasEndDate)
        views?.clearTextView?.visibility = View.GONE
        views?.tagDialogLayout?.visibility = View.GONE
        views?.tagDialogScroll?.visibility = View.GONE
        views?.resetTextView?.visibility = View.GONE
        views?.fileFilterScroll?.visibility = View.GONE
        views?.filterSortLayout?.visibility = View.GONE
        views?.dateDialogScroll?.visibility = View.VISIBLE
        views?.dateDialogLayout?.visibility = View.VISIBLE
        views?.dateDialogLayout?.visibility = View.VISIBLE
        views?.clearTextView?.visibility = View.VISIBLE
        // The label reads Close until a date is picked. onDateChosen then changes it to Set.
        views?.applyTextView?.text = activity?.resources?.getString(R.string.m_btn_close)
    }

    // Handles Archived item check click event.
   private fun onArchiveChecked(view: View?) {
        // The checkbox state is read after the click has toggled it.
        filter?.archived = (view as CheckBox).isChecked
        updateButtons()
    }

    private fun onModificationEndClick(view: View?) {
        val db = AppUtils.getInstance()
        // The end field text is converted by toIsoDate before being given to the picker as its
        // start date.
        val a = db.toIsoDate(views?.modificationEndFieldTextView?.text.toString())
        onShowDatePicker("ModificationDateEnd", a)
    }

    // Handles the show all switch change event.
   private fun onShowAllChanged(view: CompoundButton, isChecked: Boolean) {
        // Sets the label directly, without isFilterChanged. Turning the switch on always shows
        // Apply, and turning it off always shows Close.
        filter?.showAll = isChecked
        if (isChecked) {
            views?.applyTextView?.text = activity?.resources?.getString(R.string.m_btn_apply)
        } else {
            views?.applyTextView?.text = activity?.resources?.getString(R.string.m_btn_close)
        }
    }

    // Sets the filter dialog on key listener.
    private fun setDialogKeyListener() {
        dialog?.setOnKeyListener { di, i, event -> onDialogKey(di, i, event) }
    }

    // Handles the key event for the dialog.
    private fun onDialogKey(di: DialogInterface, i: Int, event: KeyEvent?): Boolean {
        // Dismisses without calling the listener, so pressing back drops every edit. Other keys
        // return false and take their normal path.
        if (i == KeyEvent.KEYCODE_BACK) {
            // Dismiss the dialog when the back button is pressed.
            di.dismiss()
            return true
        }
        return false
    }

    private fun setSortOrderIcons(descending: Boolean) {
        // Update UI based on sort order selection


        if (descending) {
            // The chosen direction gets the blue background and the selected icon. The other gets
            // white and the unselected icon.
            views?.descendingLayout?.background =
                    activity?.resources?.getDrawable(R.drawable.des_blue)
            views?.descendingImage?.setImageResource(R.drawable.descending_selected)
            views?.ascendingLayout?.background =
                    activity?.resources?.getDrawable(R.drawable.asc_white)
            views?.ascendingImage?.setImageResource(R.drawable.ascending_unselected)
        } else {
            views?.descendingLayout?.background =
                    activity?.resources?.getDrawable(R.drawable.des_white)
            views?.descendingImage?.setImageResource(R.drawable.descending_unselected)
            views?.ascendingLayout?.background =
                    activity?.resources?.getDrawable(R.drawable.asc_blue)
            views?.ascendingImage?.setImageResource(R.drawable.ascending_selected)
        }
    }

    private fun setApplyLabel(edited: Boolean) {
        // true shows Close and false shows Apply. Every call in this class passes false.
        views?.applyTextView?.text = activity?.resources?.getString(if (edited) R.string.m_btn_close else R.string.m_btn_apply)
    }

    private fun hideKeyboard() {
        // Uses the tag label's window token, which identifies the dialog window, so the keyboard
        // hides whichever field in the dialog has focus.
        if (views?.tagTextView != null) {
            views?.tagTextView?.clearFocus()
            val imeManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val token = views?.tagTextView?.windowToken
            imeManager.hideSoftInputFromWindow(token, 0)
        }
    }

    // Sets up the selected tags adapter, which unchecks a tag everywhere when it is removed
    private fun setupTagAdapter() {
        views?.selectedTagRecycler?.adapter = FileSelectedTagAdapter(selectedTags, object : FileSelectedTagAdapter.TagRemoveListener{
            override fun onTagRemoved(position: EDFileTag) {
                // Removes the chip's tag from both the strip and the working filter, comparing by
                // equality.
                selectedTags.remove(position)
                filter?.tags?.remove(position)
                (views?.selectedTagRecycler?.adapter as FileSelectedTagAdapter).refresh()
                // Finds the same tag in fileTags by id, unchecks it and stops at the first match.
                var index = 0
                for (tag in getFileTags()) {
                    if (tag.id == position.id) {
                        tag.isChecked = false
                        getFileTags()[index] = tag
                        break
                    }
                    index++
                }
                (views?.tagsRecycler?.adapter as TagFilterAdapter).refresh()
                setApplyLabel(false)
                updateSelectedTagState()
                updateTagLabel()
            }
        })
    }

    private fun updateDateFields() {
        // Dates are stored as strings and shown through parseDateOnly and formatDate. Without an
        // end date, the end field repeats the begin field.
        views?.beginFieldTextView?.text =
                if (filter?.modificationDateBegin != null) AppUtils.getInstance().formatDate(AppUtils.getInstance().parseDateOnly(filter?.modificationDateBegin as String)) else ""
        views?.modificationEndFieldTextView?.text =
                if (filter?.modificationDateEnd != null) AppUtils.getInstance().formatDate(AppUtils.getInstance().parseDateOnly(filter?.modificationDateEnd as String)) else views?.beginFieldTextView?.text
    }

    // Shows the date picker dialog for selecting a date.
    private fun onShowDatePicker(filterType: String, selectedDate: String) {
        // The picker is shown under filterType as its fragment tag, and onDateSet receives that
        // tag. Without an activity, nothing is shown.
        val bb = DatePickerFragment()
        bb.configure(selectedDate, this)
        if (activity != null) {
            bb.show(activity!!.fragmentManager, filterType)
        }
    }

    override fun onDateSet(selectedDate: String, year: Int, month: Int, dayOfMonth: Int, tag: String) {
        // Passes the fragment tag along so onDateChosen knows which end of the range was picked.
        onDateChosen(selectedDate, tag)
    }

    /** The picker is always shown under the date's tag, so the call above is the one it makes. */
    override fun onDateSet(selectedDate: String, year: Int, month: Int, dayOfMonth: Int) {
    }

    private fun onDateChosen(formattedDate: String, tag: String) {
        views?.clearTextView?.isEnabled = true
        views?.clearTextView?.setTextColor(activity?.resources!!.getColor(R.color.white))
        // Any pick enables Clear and switches the label to Set.
        views?.applyTextView?.text = activity?.resources?.getString(R.string.m_btn_set)
        if (tag == "ModificationDateBegin") {
            val endDate = filter?.modificationDateEnd
            val beginField = views?.beginFieldTextView as TextView
            val endField = views?.modificationEndFieldTextView as TextView
            // The new begin date is checked against the current end. resolveDate returns null and
            // shows an alert when begin is later.
            val resolved = resolveDate(formattedDate, endDate, beginField, endField, true)
            // A rejected date keeps the previously chosen one.
            filter?.modificationDateBegin =
                    if (resolved == null && filter?.modificationDateBegin != null) filter?.modificationDateBegin else resolved
            // An empty end takes the begin date, so picking only a begin gives a one-day range.
            filter?.modificationDateEnd =
                    if (filter?.modificationDateEnd == null) filter?.modificationDateBegin else filter?.modificationDateEnd
            // The end field becomes selectable once it shows a date.
            setDateFieldEnabled(
                    views?.modificationEndTextView,
                    views?.endLayout,
                    views?.modificationEndFieldTextView?.text!!.length > 0
            )
        } else if (tag == "ModificationDateEnd") {
            val beginDate = filter?.modificationDateBegin
            val beginField = views?.beginFieldTextView as TextView
            val endField = views?.modificationEndFieldTextView as TextView
            // The existing begin is checked against the new end. If it is rejected, the earlier
            // end stays, or null if there was none.
            val resolved = resolveDate(beginDate, formattedDate, beginField, endField, false)
            filter?.modificationDateEnd =
                    if (resolved == null && filter?.modificationDateEnd != null) filter?.modificationDateEnd else resolved
        }
    }

    // Checks whether the show all switch is on or the current sort or filter differs from the given ones.
    private fun isFilterChanged(auditSort: EDFileSort, auditFilter: EDFileFilter): Boolean {


        // The !! needs filter set. Show-all being on counts as a change by itself.
        val isShowAllChecked = filter?.showAll!!
        if(isShowAllChecked){
            return true
        }
        if (!auditSort.isSameAs(sort!!)) {
            return true
        }

        // Any difference in sort, or between the filters, yields true.
        val b1 = !auditFilter.isSameAs(filter!!, false)
        return b1
    }

    private fun setDateFieldEnabled(
            textView: TextView?,
            dateFieldLayout: RelativeLayout?,
            enabled: Boolean
    ) {
        // An enabled field uses the toolbar color and a disabled one gray. Disabling the layout
        // also stops its clicks.
        textView?.setTextColor(
                activity?.resources!!.getColor(if (enabled) R.color.tool_bar_color else R.color.gray)
        )
        dateFieldLayout?.isEnabled = enabled
    }

    /**
     * Validates a begin and end pair and writes both fields. It returns the raw input string for
     * the chosen side, or null after showing an invalid-date alert.
     */
    private fun resolveDate(
            beginText: String?, endText: String?, beginDateField: TextView,
            endDateField: TextView, selectBegin: Boolean
    ): String? {
        var selectedDate = beginText
        val startDate = beginText?.let { AppUtils.getInstance().parseDateOnly(it) }
        val endDate = endText?.let { AppUtils.getInstance().parseDateOnly(it) }

        // Only a begin strictly after the end is rejected. Equal dates pass, and a missing date
        // skips the check.
        if (endDate != null && startDate != null && startDate > endDate) {
            val alertHelper = AlertDialogHelper.get()
            alertHelper.showDialog(activity!!,
                    false,
                    null,
                    activity?.resources?.getString(R.string.m_lbl_invalid_date)!!,
                    activity?.resources?.getString(R.string.m_inf_less_dte)!!,
                    activity?.resources?.getString(R.string.m_btn_ok)!!,
                    null,
                    null,
                    null
            )
            selectedDate = null
        } else {
            // Without an end date the end field shows the begin date.
            var dateText =
                    if (beginText != null) AppUtils.getInstance().formatDate(AppUtils.getInstance().parseDateOnly(beginText)) else ""
            beginDateField.text = dateText
            if (endDate != null) {
                dateText = AppUtils.getInstance().formatDate(AppUtils.getInstance().parseDateOnly(endText as String))
            }
            endDateField.text = dateText
            // When the end was picked, its raw text is returned instead of the begin.
            if (!selectBegin) {
                selectedDate = endText
            }
        }

        return selectedDate
    }


    /**
     * Filters the tags adapter by the given text.
     * @param text The text used for filtering the tags.
     */
    private fun filterTags(text: String) {
        val adapter = views?.tagsRecycler?.adapter as TagFilterAdapter
        adapter.filter(text)
    }

    /**
     * Splits tags by their first trimmed character: symbols first, then digits, then letters, each
     * group sorted. A blank or empty tag throws at [0].
     */
    private fun sortTags(taglist: ArrayList<String>): ArrayList<String> {
        val sortedTagList = ArrayList<String>()
        val digitTagList = ArrayList<String>()
        val spacialCharsList = ArrayList<String>()
        val charTagList = ArrayList<String>()
        taglist.forEach {
            val arrChar = it.trim().toString()[0]
            if (arrChar.isDigit()) {
                digitTagList.add(it.trim().toString())
            } else {
                if (arrChar.isLetter()) {
                    charTagList.add(it.trim().toString())
                } else {
                    spacialCharsList.add(it.trim().toString())
                }
            }
        }
        sortedTagList.addAll(spacialCharsList.sorted())
        sortedTagList.addAll(digitTagList.sorted())
        // Letter tags use TagComparator2, a case-sensitive compare. [" b", "A", "3", "#x"] gives
        // ["#x", "3", "A", "b"], and "Zed" would come before "apple".
        sortedTagList.addAll(charTagList.sortedWith(TagComparator2()))
        return sortedTagList
    }

class TagComparator2 : Comparator<String> {
    /**
     * Case-sensitive natural order of the strings. Either argument being null throws.
     */
    override fun compare(o1: String?, o2: String?): Int {
        var x1 = o1
        var x2 = o2
        return x1!!.compareTo(x2!!)
    }

}


    private fun queryTags(search: String): ArrayList<String> {
        val tagList = ArrayList<String>(3)
        // Reads the keys of the current project's Couchbase Lite view "files_MapsTagsInDatabase"
        // in ascending order.
        val view = AppConfig.getInstance().getCurrentProject().getDatabase().getView("files_MapsTagsInDatabase")
        val query = view.createQuery()
        query.setDescending(false)
        if (search.isNotEmpty()) {
            // With search text, each row's key is kept only if it contains the text, matched
            // case-sensitively.
            query.setPostFilter { row ->
                val string = row.key as String
                string.contains(
                        search,
                        false
                )
            }
        }
        try {
            val queryEnumerator = query.run()
            while (queryEnumerator.hasNext()) {
                val database = queryEnumerator.next()
                val s = database.key as String
                // Keys emitted more than once are added a single time.
                if (!tagList.contains(s)) {
                    tagList.add(s)
                }
            }
        } catch (ce: CouchbaseLiteException) {
            //Do nothing
        } catch (exception: NullPointerException) {
            //Do nothing
        }
        return tagList
    }

    fun getFileTags(): ArrayList<EDFileTag> {
        // Returns the live list, not a copy. Callers change check states through it.
        return fileTags
    }

    override fun onTagChecked(tag: EDFileTag?, checked: Boolean): Boolean {
        val current = checked
        if (current) {

            // New tags go to the front of the strip. tagsChanged is computed after the strip gains
            // the tag but before filter.tags does. Returns true only when the tag was added.
            return if (selectedTags.size < 10) {
                selectedTags.add(0, tag!!)
                val b1 = filter?.hasSameTags(selectedTags)
                filter?.tagsChanged = !(b1 as Boolean)
                filter?.tags?.add(tag)
                updateSelectedTagState()
                val wtAdapter = views?.selectedTagRecycler?.adapter as FileSelectedTagAdapter
                wtAdapter.refresh()
                updateTagLabel()
                setApplyLabel(false)
                true
            } else {
                // With ten already selected, the tag is unchecked and the list refreshed. A toast
                // names the limit by replacing __MAX_TAGS__ with 10, and the call returns false.
                tag?.isChecked = false
                val tagsAdapterN = views?.tagsRecycler?.adapter as TagFilterAdapter
                tagsAdapterN.refresh()
                val error = AppContext.instance.getString(R.string.m_wrn_max_tags)
                val msg = error.replace("__MAX_TAGS__", "10")
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                false
            }
        } else {
            // Unchecking removes the first entry with a matching id from the strip and from the
            // filter, then recomputes tagsChanged.
            for (i in 0 until selectedTags.size) {
                val tag2 = selectedTags[i]
                if (tag2.id == tag?.id) {
                    selectedTags.removeAt(i)
                    break
                }
            }
            val species = filter!!.tags.size
            for (i in 0 until species) {
                if (filter?.tags?.get(i)?.id == tag?.id) {
                    filter?.tags?.removeAt(i)
                    break
                }
            }
            val b1 = filter?.hasSameTags(selectedTags)
            filter?.tagsChanged = !(b1 as Boolean)
            updateSelectedTagState()
            val wtAdapter = views?.selectedTagRecycler?.adapter as FileSelectedTagAdapter
            wtAdapter.refresh()
            updateTagLabel()
            setApplyLabel(false)
        }

        return false
    }

    fun onClearSearchClick(view: View) {
        // Emptying the field fires onTextChanged, which filters the tag list with empty text.
        views?.tagSearchEdit?.setText("")
    }

    /**
     * Looks up every dialog widget once. It is an inner class so its init can use the outer
     * activity.
     */
    inner class DialogViews(view: View) {
        val resetTextView: TextView = view.findViewById(ResourceIds.file_sorting_dialog_reset_textView)

        val applyTextView: TextView =
                view.findViewById(ResourceIds.file_sorting_dialog_closeOrApply_textView)

        val lastModifierLayout: LinearLayout = view.findViewById(
                ResourceIds.file_sorting_dialog_lastModifier_linearLayout
        )

        val lastModifierSpinner: Spinner = view.findViewById(
                ResourceIds.file_sorting_dialog_lastModifier_spinner
        )

        val sortRadioGroup: RadioGroup = view.findViewById(
                ResourceIds.file_sorting_dialog_sort_radioGroup
        )

        val lastModifiedRadio: RadioButton = view.findViewById(
                ResourceIds.file_sorting_dialog_lastModified_radioButton
        )

        val titleRadio: RadioButton =
                view.findViewById(ResourceIds.file_sorting_dialog_title_radioButton)

        val completedOnRadio: RadioButton = view.findViewById(
                ResourceIds.file_sorting_dialog_completed_on_radioButton
        )

        val sizeRadio: RadioButton =
                view.findViewById(ResourceIds.file_sorting_size_dialog_radioButton)

        val ascendingLayout: LinearLayout = view.findViewById(
                ResourceIds.file_sorting_dialog_ascending_LinearLayout
        )

        val descendingLayout: LinearLayout = view.findViewById(
                ResourceIds.file_sorting_dialog_descending_LinearLayout
        )

        val ascendingImage: ImageView =
                view.findViewById(ResourceIds.file_sorting_dialog_ascending_ImageView)

        val descendingImage: ImageView =
                view.findViewById(ResourceIds.file_sorting_dialog_descending_ImageView)

        var tagTextView: TextView? = view.findViewById(ResourceIds.file_sorting_dialog_tag_textView)

        var fileFilterScroll: ScrollView? = view.findViewById(ResourceIds.file_filter_sort_scrollView)

        var filterSortLayout: LinearLayout? = view.findViewById(ResourceIds.file_filter_sort_layout)

        var clearTextView: TextView? =
                view.findViewById(ResourceIds.file_sorting_dialog_clear_textView)

        var tagDialogLayout: LinearLayout? =
                view.findViewById(ResourceIds.fileSort_tag_dialog_layout)

        var tagDialogScroll: ScrollView? = view.findViewById(ResourceIds.fileSort_tag_dialog_scrollView)

        var selectedTagRecycler: RecyclerView? =
                view.findViewById(ResourceIds.file_sorting_dialog_selectedTag_recyclerView)

        var tagsRecycler: RecyclerView? = view.findViewById(ResourceIds.fileSort_tags_recyclerView)

        /**
         * Runs in declaration order, after both recyclers above are found. The strip scrolls
         * horizontally and the tag list vertically.
         */
        init {
            selectedTagRecycler?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            tagsRecycler?.layoutManager = LinearLayoutManager(activity)
        }

        val tagSearchEdit: EditText =
                view.findViewById(ResourceIds.fileSort_tag_search_editText)

        var closeImage: ImageView? = view.findViewById(ResourceIds.fileSort_close_imageView)

        var dateDialogScroll: ScrollView? = view.findViewById(ResourceIds.date_dialog_scrollView)

        var dateDialogLayout: LinearLayout? = view.findViewById(ResourceIds.date_dialog_layout)

        var selectDateTextView: TextView? = view.findViewById(

                ResourceIds.file_sorting_dialog_select_date_textView
        )

        var modificationEndTextView: TextView? =
                view.findViewById(ResourceIds.modification_date_end_textView)

        var modificationEndFieldTextView: TextView? =
                view.findViewById(ResourceIds.modification_date_end_textView_field)

        var beginFieldTextView: TextView? =
                view.findViewById(ResourceIds.modification_date_begin_textView_field)

        var beginLayout: RelativeLayout? =
                view.findViewById(ResourceIds.modification_date_begin_layout)

        var endLayout: RelativeLayout? = view.findViewById(ResourceIds.modification_date_end_layout)

        val showAllSwitch: SwitchCompat = view.findViewById(ResourceIds.file_sorting_dialog_showAll_switch)

        var archiveCheckBox: CheckBox? =
                view.findViewById(ResourceIds.file_sorting_dialog_archive_checkBox)
    }

    /**
     * Receives the working sort and filter only when the main panel's button dismisses the dialog.
     * Back dismisses without calling it.
     */
    interface FileSortFilterListener {
        fun onFilterApplied(sort: EDFileSort, filter: EDFileFilter)
    }
}
