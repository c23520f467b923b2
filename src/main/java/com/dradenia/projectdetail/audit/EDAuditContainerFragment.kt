/*
 * Hosts two child fragments, a list of audits and a template view, in one frame layout, and
 * switches between them by hiding one and showing the other. The list fragment reads a lazily
 * created filter and sort from this container through its callback methods. Template group and
 * sub-group selection, the status check boxes and the sort dialog all change that filter, then
 * reload the list. The create button and the area and object touch targets open the audit detail
 * or object selection screen. Only results forwarded with code 5 or 7 switch back to the list and
 * pass the result on to it.
 */
package com.dradenia.projectdetail.audit

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dradenia.auditgroup.EDAuditTemplateGroupFragment
import com.dradenia.edcontrols.R
import com.dradenia.projectdetail.auditdetail.EDAuditDetailActivity
import com.dradenia.projectdetail.auditdetail.EDObjectSelectionActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import unnamed.AlertDialogHelper
import unnamed.AppConfig
import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.AuditFilter
import unnamed.AuditSort
import unnamed.AuditsFragment
import unnamed.MapGroup
import unnamed.PrintDialogPresenter
import unnamed.SelectableSubGroup
import unnamed.SessionManager
import unnamed.SortFilterDialog
import unnamed.TemplateAuditsFragment
import unnamed.TemplateRef

class EDAuditContainerFragment() : Fragment(), AuditsFragment.AuditsCallback,
        EDAuditTemplateGroupFragment.TemplateSelectionListener {

    /**
     * Lets the host react to the slide icon, and to the sort dialog being applied with an empty
     * filter.
     */
    interface Callback2 {
        fun onSlideRequested()
        fun onFilterCleared()
    }

    /**
     * Null until setCallback is called; every use goes through a safe call, so events are dropped
     * while it is unset.
     */
    private var callback: Callback2? = null
    /**
     * Both are created on first use and replaced by the clones stored when the sort dialog is
     * applied.
     */
    private var sort: AuditSort? = null
    private var filter: AuditFilter? = null
    private var listFragment: AuditsFragment? = null
    private var templateFragment: TemplateAuditsFragment? = null
    /**
     * Null until a template sub-group is selected; until then the create button does nothing.
     */
    private var auditType: String? = null

    /**
     * The same instance is kept for the container's life, so showFragment adds it only once and
     * later only hides or shows it. The listener is wired only at creation.
     */
    fun getOrCreateListFragment(): AuditsFragment {
        if (listFragment == null) {
            listFragment = AuditsFragment()

            // Hook event listeners up
            listFragment?.listener = this
        }
        return listFragment!!
    }

    /**
     * The list fragment asks for the filter here, so it sees the same object that the status check
     * boxes change. After setFilter it sees the new one.
     */
    override public fun getAuditFilter(): AuditFilter {
        return getOrCreateFilter()
    }

    fun getOrCreateFilter(): AuditFilter {
        if (filter == null) { filter = AuditFilter() }
        return filter!!
    }

    override public fun getAuditSort(): AuditSort {
        return getOrCreateSort()
    }

    fun getOrCreateSort(): AuditSort {
        // This default is also what the sort dialog handler compares against to choose the header
        // icon.
        if (sort == null) { sort = AuditSort(true, "lastModifiedDate") }
        return sort!!
    }

    fun getOrCreateTemplateFragment(): TemplateAuditsFragment {
        if (templateFragment == null) {
            templateFragment = TemplateAuditsFragment()
        }
        return templateFragment!!
    }

    fun getAuditType(): String? {
        return auditType
    }

    fun getCallback(): Callback2? {
        return callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        // Inflated with a null root, so the container is not used as the parent here.
        return inflater!!.inflate(R.layout.fragment_audits_container, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    fun initViews() {
        requireView().findViewById<ImageView>(R.id.imageView_slide).setOnClickListener(::onSlideClicked)
        requireView().findViewById<ImageView>(R.id.fragment_audits_header_ImageView_sortBy).setOnClickListener(::onSortByClicked)
        view?.findViewById<ImageView>(R.id.fragment_audits_header_search_imageView)?.setOnClickListener(::onSearchClicked)

        // The status check boxes are shown, and given listeners, only on tablets.
        setStatusCheckBoxesVisible(AppHelper.getInstance().isTablet(requireActivity()))

        requireView().findViewById<RelativeLayout>(R.id.layout_area).setOnTouchListener(::onAreaTouch)
        requireView().findViewById<RelativeLayout>(R.id.layout_object).setOnTouchListener(::onObjectTouch)
        // Runs last so the header starts with an empty title and the list fragment is added and
        // shown.
        resetHeader()
    }

    /**
     * Printing needs sync to be ready; otherwise an OK-only dialog is shown and no presenter is
     * started.
     */
    override fun onAuditSelected(auditId: String, auditTitle: String) {

        // Refuse an Audit Print if the user has no connection.
        if (!SessionManager.getSharedInstance().isSyncReady()) {
            AlertDialogHelper
                    .get()
                    .showDialog(
                            activity,
                            false,
                            null,
                            resources.getString(R.string.m_lbl_pjt_titl),
                            resources.getString(R.string.exp_net_chk),
                            resources.getString(R.string.m_btn_ok),
                            null,
                            null,
                            null)

            return
        }

        val dialogPresenter = PrintDialogPresenter()
        dialogPresenter.start(requireActivity(), "audit", auditId)
    }

    /**
     * Every sub-group choice resets the title, audit type, create button and template id filter
     * before choosing which child view to show.
     */
    override fun onTemplateSubGroupSelected(template: SelectableSubGroup) {
        setHeaderTitle(template.getName())

        // Determine the Audit type name
        val bag = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(template.getId())
        // The audit type comes from the template's database document, not from the sub-group
        // object. A missing or empty value falls back to "area", and a value of "object" is kept
        // as "object".
        val type = bag.properties["auditType"]

        this.auditType = if (type != null && type != "") type as String else "area"

        // The button is shown only when isSelected is false. Even then, setCreateButtonVisible
        // still requires edit rights.
        setCreateButtonVisible(!template.isSelected)

        // Get template templateID
        getOrCreateFilter().setTemplateIds(listOf<String>(template.getId()))

        // Templates that already have audits show the filtered list. A count of zero shows the
        // template itself instead.
        if (template.getCount() > 0) {
            showListView()

            // Reload audits
            getOrCreateListFragment().reloadAudits()
        } else {

            // Show the template view
            showTemplateHeader()

            val fragment = getOrCreateTemplateFragment()
            // On the first display the template fragment has just been added, so it is shown only
            // once it reports its view ready. Later calls display the template directly.
            if (fragment.listener == null) {
                fragment.listener = object : TemplateAuditsFragment.LoadedListener {
                    override fun onViewReady() {
                        getTemplateFragmentOf(this@EDAuditContainerFragment).displayTemplate(TemplateRef(template.getId()))
                    }
                }
            } else {
                fragment.displayTemplate(TemplateRef(template.getId()))
            }
        }
    }

    /*
            Group Area / Header
     */


    override fun onTemplateGroupSelected(templateGroup: MapGroup) {
        // A whole group has no single template to create from, so the button is hidden.
        setCreateButtonVisible(false)
        setHeaderTitle(templateGroup.getName())

        // update filter
        val filter = getOrCreateFilter()

        // Clear previously selected template ids
        if (filter.getTemplateIds()!!.isNotEmpty()) {
            // Template ids are cleared so the group filter alone drives the list. As a result,
            // startAuditCreation returns early until a sub-group is chosen again.
            filter.getTemplateIds()?.clear()
        }

        filter.setTemplateGroupIds(listOf<String>(templateGroup.getId()))
        showListView()

        // Reload the list again because filters changed
        getOrCreateListFragment().reloadAudits()
    }

    fun resetHeader() {
        setHeaderTitle(null)
        showListView()
    }

    /**
     * Sort and search apply only to the list, so they are hidden while the template view is shown.
     */
    fun showTemplateHeader() {
        view?.findViewById<ImageView>(R.id.fragment_audits_header_ImageView_sortBy)?.visibility =  View.GONE
        requireView().findViewById<ImageView>(R.id.fragment_audits_header_search_imageView).visibility =  View.GONE

        showFragment(getOrCreateTemplateFragment(), "TemplateView")
    }

    fun showListView() {
        view?.findViewById<ImageView>(R.id.fragment_audits_header_ImageView_sortBy)?.visibility =  View.VISIBLE
        requireView().findViewById<ImageView>(R.id.fragment_audits_header_search_imageView).visibility =  View.VISIBLE

        showFragment(getOrCreateListFragment(), "ListView")
    }

    /**
     * Adds the fragment if needed, hides whichever child is visible now, then shows the target,
     * each in its own transaction. For example, showListView while the list is visible hides the
     * list and then shows it, so it ends up visible.
     */
    fun showFragment(fragment: Fragment, tag: String) {
        if (!fragment.isAdded) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.container_framelayout, fragment, tag)
            transaction.commit()
        }
        // The list fragment's visibility decides which child to hide. When the list is not
        // visible, the template fragment is the one hidden.
        if (getOrCreateListFragment().isVisible) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.hide(getOrCreateListFragment())
            transaction.commit()
        } else {
            val transaction = childFragmentManager.beginTransaction()
            transaction.hide(getOrCreateTemplateFragment())
            transaction.commit()
        }
        val transaction = childFragmentManager.beginTransaction()
        transaction.show(fragment)
        transaction.commit()
    }

    /**
     * The archived box is left alone because archived is a separate flag, not one of the exclusive
     * statuses.
     */
    fun uncheckStatusBoxes() {
        view?.findViewById<CheckBox>(R.id.fragment_audits_header_checkBox_created)?.isChecked = false
        view?.findViewById<CheckBox>(R.id.fragment_audits_header_checkBox_started)?.isChecked = false
        view?.findViewById<CheckBox>(R.id.fragment_audits_header_checkBox_completed)?.isChecked = false
    }

    fun setStatusCheckBoxesVisible(visible: Boolean) {
        val inProgress = view?.findViewById<CheckBox>(R.id.fragment_audits_header_checkBox_created)
        val started = view?.findViewById<CheckBox>(R.id.fragment_audits_header_checkBox_started)
        val completed = view?.findViewById<CheckBox>(R.id.fragment_audits_header_checkBox_completed)
        val archived = view?.findViewById<CheckBox>(R.id.fragment_audits_header_checkBox_archived)

        if (visible) {
            inProgress?.visibility = View.VISIBLE
            inProgress?.setOnClickListener(::onInProgressCheckChanged)

            started?.visibility = View.VISIBLE
            started?.setOnClickListener(::onStartedCheckChanged)

            completed?.visibility = View.VISIBLE
            completed?.setOnClickListener(::onCompletedCheckChanged)

            archived?.visibility = View.VISIBLE
            archived?.setOnClickListener(::onArchivedCheckChanged)
        } else {
            inProgress?.visibility = View.GONE
            started?.visibility = View.GONE
            completed?.visibility = View.GONE
            archived?.visibility = View.GONE
        }
    }

    fun setHeaderTitle(title: String?) {
        // A null title clears the text.
        requireView().findViewById<TextView>(R.id.fragment_audits_header_group_information).text = title ?: ""
    }

    @SuppressLint("RestrictedApi")
    fun setCreateButtonVisible(visible: Boolean) {
        if (visible) {
            // Without edit rights a request to show the button is ignored, leaving it in its
            // current state.
            if (!SessionManager.getSharedInstance().canEdit()) {
                return
            }

            val button = view?.findViewById<FloatingActionButton>(R.id.fragment_audits_chooseAuditTypeOption_floatingActionButton)
            // The click listener is attached only when the button changes from hidden to visible.
            if (button == null || button.visibility != View.VISIBLE) {
                button?.visibility = View.VISIBLE
                button?.setOnClickListener(::onCreateAuditClicked)
            }
        } else {
            val button = view?.findViewById<FloatingActionButton>(R.id.fragment_audits_chooseAuditTypeOption_floatingActionButton)
            if (button != null && button.visibility == View.VISIBLE) {
                button.visibility = View.GONE
            }
        }
    }

    override fun openAudit(auditId: String) {
        val intent = Intent(activity, EDAuditDetailActivity::class.java)
        intent.putExtra("AuditID", auditId)
        // Request code 5 is also used when area audits are created.
        this.startActivityForResult(intent, 5)
        with(requireActivity()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    fun startAuditCreation(auditType: String) {
        // The session area is set before the template check, so it changes even when no screen is
        // opened.
        SessionManager.getSharedInstance().setArea(auditType)

        if (auditType == "object") {
            val intent = Intent(activity, EDObjectSelectionActivity::class.java)

            // First selected template id from the filter
            val templates = getOrCreateFilter().getTemplateIds()
            // The first template id from the filter is used. If no template is selected, for
            // example after a group was chosen, no audit is created.
            val templateId = templates?.firstOrNull() ?: return
            intent!!.putExtra("selectedTemplateId", templateId)

            intent!!.putExtra("auditType", auditType)
            // Object audits first go to object selection, with request code 110.
            startActivityForResult(intent, 110)
            AppUtils.getInstance().animateSlideIn(activity)
        } else {
            // Any type other than "object", including "area", opens the detail screen directly. As
            // in the object branch, nothing opens when no template id is set.
            val intent = Intent(activity, EDAuditDetailActivity::class.java)
            // First selected template id from the filter
            val templates = getOrCreateFilter().getTemplateIds()
            val templateId = templates?.firstOrNull() ?: return
            intent!!.putExtra("selectedTemplateId", templateId)

            intent!!.putExtra("auditType", auditType)
            startActivityForResult(intent, 5)
            AppUtils.getInstance().animateSlideIn(activity)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSlideClicked(view: View) {
        getCallback()?.onSlideRequested()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onAreaTouch(view: View, event: MotionEvent): Boolean {
        // Only the finger-up event starts creation and consumes the touch. Every other action
        // returns false.
        if (event.action == MotionEvent.ACTION_UP) {
            println("Clicked for creating the Area Audit.")

            startAuditCreation("area")
            return true
        }

        return false
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onObjectTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            println("Clicked for creating the Object Audit.")

            startAuditCreation("object")
            return true
        }

        return false
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onInProgressCheckChanged(view: View) {
        // The three status boxes act as one exclusive choice. For example, checking Started while
        // In Progress is checked leaves only Started checked and sets the status to "started".
        // Unchecking the current box sets the status to null.
        val checked = (view as CheckBox).isChecked
        if (checked) {
            uncheckStatusBoxes()
            view.isChecked = true
        }

        getOrCreateFilter().setStatus(if (checked) "In Progress" else null)
        getOrCreateListFragment().reloadAudits()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onStartedCheckChanged(view: View) {
        val checked = (view as CheckBox).isChecked
        if (checked) {
            uncheckStatusBoxes()
            view.isChecked = true
        }

        getOrCreateFilter().setStatus(if (checked) "started" else null)
        getOrCreateListFragment().reloadAudits()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCompletedCheckChanged(view: View) {
        val checked = (view as CheckBox).isChecked
        if (checked) {
            uncheckStatusBoxes()
            view.isChecked = true
        }

        getOrCreateFilter().setStatus(if (checked) "completed" else null)
        getOrCreateListFragment().reloadAudits()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onArchivedCheckChanged(view: View) {
        // Archived is independent of the status boxes and is stored as a plain boolean.
        getOrCreateFilter().setArchived((view as CheckBox).isChecked)
        getOrCreateListFragment().reloadAudits()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCreateAuditClicked(view: View) {
        // Creates an audit of the type read from the last selected template sub-group.
        auditType?.let { startAuditCreation(it) }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSortByClicked(view: View) {
        // The dialog receives the current filter and sort, and the results are applied only in the
        // listener below.
        val dialog = SortFilterDialog()
        dialog.show(requireContext(),
                getOrCreateFilter(),
                getOrCreateSort(),
                object : SortFilterDialog.SortFilterListener {
                    override fun onSortFilterApplied(auditSort: AuditSort, auditFilter: AuditFilter) {

                        // Reset the filter icon if the values are empty
                        if (auditFilter.isEmpty()) {
                            // Reset filters to initial state
                            this@EDAuditContainerFragment.view?.findViewById<ImageView>(R.id.fragment_audits_header_ImageView_sortBy)?.setImageResource(R.drawable.filter_sortby)
                            // An empty filter resets everything tied to it: icon, filter values,
                            // title and create button. It then notifies the callback.
                            auditFilter.reset()

                            // Clear the header title
                            setHeaderTitleOf(this@EDAuditContainerFragment, null)

                            setCreateButtonVisibility(this@EDAuditContainerFragment, false)

                            // Inform callback listeners that we did clear the filter
                            getCallback()?.onFilterCleared()
                        } else {
                            var isSorted: Boolean  =  false
                            val filterState: AuditFilter = AuditFilter()
                            val sortState: AuditSort = AuditSort(true, "lastModifiedDate")

                            // True only when the filter equals a fresh AuditFilter, compared with
                            // the tablet flag, and the sort equals the default. In that case the
                            // plain icon is kept; any other choice shows the highlighted icon.
                            isSorted = auditFilter.isSameAs(filterState, AppHelper.getInstance().isTablet(requireContext())) && auditSort.isSameAs(sortState)
                            this@EDAuditContainerFragment.view?.findViewById<ImageView>(R.id.fragment_audits_header_ImageView_sortBy)?.setImageResource(if (isSorted) R.drawable.filter_sortby else R.drawable.filter_sortby_hvr)
                        }

                        // Clones are stored instead of the dialog's own objects, and the list is
                        // reloaded only after both are set.
                        setSort(auditSort.clone() as AuditSort)
                        setFilter(auditFilter.clone() as AuditFilter)

                        getListFragmentOf(this@EDAuditContainerFragment).reloadAudits()
                    }
                })
    }

    /**
     * Replaces the stored filter without reloading the list.
     */
    fun setFilter(filter: AuditFilter) {
        this.filter = filter
    }

    fun setSort(sort: AuditSort) {
        this.sort = sort
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSearchClicked(view: View) {
        // Started from the activity, not the fragment, so this result is delivered to the
        // activity's onActivityResult.
        requireActivity().startActivityForResult(Intent(activity, EDAuditSearchActivity::class.java), 100)

        with(requireActivity()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * Only one callback is held; a later call replaces the earlier one.
     */
    fun setCallback(callback: Callback2) {
        this.callback = callback
    }

    // The project screen hands every result above code 4 on here; the result code tells which
    // screen changed the audits.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is passed as the first argument of onActivityResultForward, so the
        // request code is not used by the check there.
        onActivityResultForward(resultCode, data)
    }

    /*
        Forwards the ActivityResult callback to the Fragment to
        force the reload of the list.
     */
    fun onActivityResultForward(requestCode: Int, data: Intent?) {
        // Only codes 5 and 7 act; for example 110 does nothing. The list is shown first so it is
        // visible when it handles the result.
        if (requestCode == 5 || requestCode == 7) {
            showListView()

            // Forward the callback to make certain
            // changes will be noticed.
            getListFragmentOf(this).onAuditDetailResult(requestCode, data)
        }
    }

    // static scope
    private companion object {
        /**
         * These helpers only delegate to the instance, for use inside the anonymous listener
         * objects above.
         */
        private fun getListFragmentOf(instance: EDAuditContainerFragment): AuditsFragment {
            return instance.getOrCreateListFragment()
        }

        private fun getTemplateFragmentOf(instance: EDAuditContainerFragment): TemplateAuditsFragment {
            return instance.getOrCreateTemplateFragment()
        }

        private fun setCreateButtonVisibility(instance: EDAuditContainerFragment, visible: Boolean) {
            instance.setCreateButtonVisible(visible)
        }

        private fun setHeaderTitleOf(instance: EDAuditContainerFragment, title: String?) {
            instance.setHeaderTitle(title)
        }
    }
}
