/*
 * Lets the user search the map sub-groups that belong to the AuditAllMapsFragment in the
 * activity's container frame. onCreateView calls setupViews, which builds the ViewHolder, collects
 * every sub-group with a non-null edMapName from that fragment, hands them to an
 * AlphabeticMapAdapter and binds the listeners last. While the user types, the keyboard action
 * switches between next and search. The search action, or clearing the filter, reads the text,
 * updates the filter token and passes the query with filterMode to the adapter before refreshing
 * it. viewHolder stays null until setupViews runs, so the many methods that dereference it with !!
 * need the view created first.
 */
package unnamed

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.customviews.stickyheader.StickyHeaderLayoutManager
import com.dradenia.edcontrols.R
import com.dradenia.model.ticket.EDMapSubGroup

class AuditMapSearchFragment : Fragment(), View.OnClickListener, TextWatcher,
    TextView.OnEditorActionListener {

    /**
     * Assigned only in setupViews; every viewHolder!! access throws until then.
     */
    private var viewHolder: ViewHolder? = null
    // 2 filters by drawing name, 3 by tag name
    private var filterMode = 2
    /**
     * Created in setupViews; submitSearch skips the search while this is null, but refreshAdapter
     * dereferences it without a check.
     */
    var adapter: AlphabeticMapAdapter? = null

    inner class ViewHolder(view: View) {
        val searchEditText: EditText = view.findViewById(R.id.audit_map_alphabeticalview_layout_searchMap_editText)
        val noResultTextView: TextView = view.findViewById(R.id.audit_map_alphabeticalView_layout_NoResultFound_textView)
        val recyclerView: RecyclerView = view.findViewById(R.id.audit_map_alphabeticalView_layout_recyclerView)
        val filterImageView: ImageView = view.findViewById(R.id.audit_map_alphabeticalview_layout_filter_imageView)
        val selectedFilterTokenLayout: RelativeLayout = view.findViewById(R.id.audit_map_alphabeticalview_layout_selectedFilterToken_relativeLayout)
        val selectedFilterOptionText: TextView = view.findViewById(R.id.audit_map_alphabeticalview_layout_selectedFilterOption_textView)
        val clearFilterImageView: ImageView = view.findViewById(R.id.audit_map_alphabeticalview_layout_clearFilter_imageView)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.audit_map_alphabeticalview_layout_filter_imageView -> showFilterDialog()
            R.id.audit_map_alphabeticalview_layout_clearFilter_imageView -> clearFilter()
        }
    }

    /**
     * onTextChanged sets IME_ACTION_NEXT while the trimmed text is under 2 characters, so that key
     * only shows a hint toast. Returning true marks the action handled, and any other action falls
     * through to default handling.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                hideKeyboard()
                submitSearch()
                true
            }
            EditorInfo.IME_ACTION_NEXT -> {
                Toast.makeText(activity, "Enter at-least 2 characters", Toast.LENGTH_SHORT).show()
                true
            }
            else -> false
        }
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing a null root means the container's layout params are not applied to the inflated
        // view.
        val view = inflater.inflate(R.layout.audit_map_alphabeticalview_layout, null)
        setupViews(view)
        return view
    }

    private fun showFilterDialog() {
        AuditMapFilterDialog().show(activity)
    }

    private fun clearFilter() {
        // Resets to drawing-name mode with empty text; submitSearch then hides the token and runs
        // the adapter with an empty query.
        setFilterMode(2)
        viewHolder!!.searchEditText.setText("")
        submitSearch()
    }

    private fun submitSearch() {
        val query = viewHolder!!.searchEditText.text.toString()
        // The token reflects the query even when the adapter is null and no search runs.
        updateFilterToken(query)
        if (adapter != null) {
            adapter!!.applySearch(query, filterMode)
            refreshAdapter()
        }
    }

    fun notifyMapsChanged() {
        val maps = getNamedSubGroups()
        // An empty list leaves the adapter's current data in place rather than clearing it; a null
        // adapter makes this a no-op.
        if (maps.isNotEmpty()) adapter?.replaceMapGroups(maps)
    }

    fun setFilterMode(mode: Int) {
        filterMode = mode
    }

    fun getFilterMode(): Int = filterMode

    fun getNamedSubGroups(): List<EDMapSubGroup> {
        val maps = mutableListOf<EDMapSubGroup>()
        // The cast throws if the container frame does not currently hold an AuditAllMapsFragment.
        val allMapsFragment = activity!!.supportFragmentManager
            .findFragmentById(R.id.activity_audit_layout_container_FrameLayout) as AuditAllMapsFragment
        // Flattens the groups: for example, groups with 3 and 2 sub-groups, one of which has a
        // null edMapName, yield 4 entries.
        allMapsFragment.mapGroups.forEach { group ->
            group.listEDMapSubGroup.forEach { subGroup ->
                if (subGroup.edMapName != null) maps.add(subGroup)
            }
        }
        return maps
    }

    fun refreshAdapter() {
        adapter!!.notifyDataChanged()
    }

    fun setupViews(view: View) {
        viewHolder = ViewHolder(view)
        val maps = getNamedSubGroups()
        viewHolder!!.recyclerView.layoutManager = StickyHeaderLayoutManager()
        // The cast to MutableList holds because getNamedSubGroups builds its result with
        // mutableListOf.
        adapter = AlphabeticMapAdapter(this, maps as MutableList<EDMapSubGroup>)
        viewHolder!!.recyclerView.adapter = adapter
        bindListeners()
    }

    private fun bindListeners() {
        viewHolder!!.searchEditText.addTextChangedListener(this)
        viewHolder!!.searchEditText.setOnEditorActionListener(this)
        viewHolder!!.filterImageView.setOnClickListener(this)
        viewHolder!!.clearFilterImageView.setOnClickListener(this)
    }

    /**
     * Uses the same container lookup and cast as getNamedSubGroups, so the same fragment must be
     * present.
     */
    fun selectMap(map: EDMapSubGroup) {
        val allMapsFragment = activity!!.supportFragmentManager
            .findFragmentById(R.id.activity_audit_layout_container_FrameLayout) as AuditAllMapsFragment
        allMapsFragment.toggleMapSelection(map)
    }

    fun showKeyboard() {
        AppUtils.getInstance().showKeyboard(activity, viewHolder!!.searchEditText)
    }

    private fun hideKeyboard() {
        AppUtils.getInstance().hideKeyboard(activity)
    }

    /**
     * A filterMode other than 2 or 3 leaves the token's previous visibility and text as they were.
     */
    private fun updateFilterToken(query: String) {
        if (query.isEmpty()) {
            viewHolder!!.selectedFilterTokenLayout.visibility = View.GONE
            viewHolder!!.selectedFilterOptionText.text = ""
            return
        }
        when (filterMode) {
            2 -> {
                viewHolder!!.selectedFilterTokenLayout.visibility = View.VISIBLE
                viewHolder!!.selectedFilterOptionText.text = resources.getString(R.string.m_lbl_draw_name)
            }
            3 -> {
                viewHolder!!.selectedFilterTokenLayout.visibility = View.VISIBLE
                viewHolder!!.selectedFilterOptionText.text = resources.getString(R.string.m_lbl_tag_name)
            }
        }
    }

    /**
     * Exactly one of the list and the no-result text is visible after each call.
     */
    fun setResultsVisible(visible: Boolean) {
        if (visible) {
            viewHolder!!.recyclerView.visibility = View.VISIBLE
            viewHolder!!.noResultTextView.visibility = View.GONE
        } else {
            viewHolder!!.recyclerView.visibility = View.GONE
            viewHolder!!.noResultTextView.visibility = View.VISIBLE
        }
    }

    // The keyboard offers the search action only once the trimmed query has at least 2 characters
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // The trim drops leading and trailing characters up to the space, control characters
        // included; for example, " a " trims to "a", length 1, so the action stays NEXT.
        if (s.toString().trim { it <= ' ' }.length < 2) {
            // The guard skips reassignment when the action is already NEXT, while the search
            // branch reassigns on every keystroke.
            if (viewHolder!!.searchEditText.imeOptions != EditorInfo.IME_ACTION_NEXT) {
                viewHolder!!.searchEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
                viewHolder!!.searchEditText.inputType = InputType.TYPE_CLASS_TEXT
                viewHolder!!.searchEditText.isSingleLine = true
            }
        } else {
            viewHolder!!.searchEditText.imeOptions = EditorInfo.IME_ACTION_SEARCH
            viewHolder!!.searchEditText.inputType = InputType.TYPE_CLASS_TEXT
            viewHolder!!.searchEditText.isSingleLine = true
        }
    }
}
