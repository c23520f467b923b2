/*
 * Search panel for map groups that reads the typed query, filters a MapGroupAdapter by it in one
 * of three modes, and shows which mode is active as a token. The groups come from the
 * AuditAllMapsFragment held in the activity's container, which also receives subgroup selections.
 * The views holder must be built before the recycler and listeners are set up, since every method
 * reads it through a non-null assertion. Typing two or more trimmed characters switches the
 * keyboard action to search, and only that action runs the filter.
 */
package unnamed

import android.os.Bundle
import android.text.Editable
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.edcontrols.R
import com.dradenia.model.ticket.EDMapGroup
import com.dradenia.model.ticket.EDMapSubGroup

class GroupSearchFragment : Fragment(), View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    /**
     * Null until setupRecycler runs; search skips filtering while it is null, but notifyAdapter
     * asserts it.
     */
    private var adapter: MapGroupAdapter? = null
    /**
     * Starts in group-name mode and is reset to it by clearFilter; any value other than 1 to 3
     * leaves the hint untouched for a non-empty query.
     */
    private var filterMode = 1
    private var views: GroupSearchViews? = null

    private fun search() {
        // Trims every character up to and including space, control characters too, so "  ab "
        // filters by "ab".
        val text: String = views!!.searchEdit.text.toString().trim { it <= ' ' }
        updateHint(text)
        if (adapter != null) {
            adapter!!.applyFilter(text, filterMode)
            notifyAdapter()
        }
    }

    private fun clearFilter() {
        setFilterMode(1)
        // Clearing the text also fires onTextChanged, which switches the keyboard action back to
        // next; the following search with an empty query hides the token and applies an empty
        // filter.
        views!!.searchEdit.setText("")
        search()
    }


    fun getFilterMode(): Int { return filterMode }
    fun notifyAdapter() { adapter!!.notifyDataSetChanged() }
    private fun setupRecycler() {
        views!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        // The cast fails if the container holds any other fragment, so this panel needs
        // AuditAllMapsFragment in that container.
        val all = activity!!.supportFragmentManager.findFragmentById(R.id.activity_audit_layout_container_FrameLayout) as AuditAllMapsFragment
        adapter = MapGroupAdapter(this, all.mapGroups as MutableList<EDMapGroup>)
        views!!.recyclerView.adapter = adapter
    }

    fun showKeyboard() = AppUtils.getInstance().showKeyboard(activity, views!!.searchEdit)

    fun refreshSelection() {
        val all = activity!!.supportFragmentManager.findFragmentById(R.id.activity_audit_layout_container_FrameLayout) as AuditAllMapsFragment
        // An empty group list leaves the adapter's current groups as they are.
        if (all.mapGroups.size != 0) {
            if (adapter != null)
                adapter!!.setGroups(all.mapGroups)
        }
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        val view = inflater.inflate(R.layout.audit_map_groupview_layout, null)
        bindViews(view)
        return view
    }

    //    Binds the initialized view objects to the views from the corresponding layout file
    private fun bindViews(view: View) {
        // Order matters: setupRecycler and bindListeners both read views.
        views = GroupSearchViews(view)
        setupRecycler()
        bindListeners()
    }

    //    Sets the logic for populating and handling View visibilities and such..
    fun setResultVisible(set: Boolean) {
        // Shows either the result list or the no-result text, never both.
        if (set) {
            views!!.recyclerView.visibility = View.VISIBLE
            views!!.noResultText.visibility = View.GONE
        } else {
            views!!.recyclerView.visibility = View.GONE
            views!!.noResultText.visibility = View.VISIBLE
        }
    }

    fun setFilterMode(filterMode: Int) { this.filterMode = filterMode }

    //    Sets the logic for populating and handling the hint for filtering in the views..
    fun updateHint(searchQuery: String) {
        if (searchQuery.isEmpty()) {
            views!!.tokenLayout.visibility = View.GONE
            views!!.optionText.text = ""
        } else {
            // 1: group name, 2: drawing name, 3: tag name
            when (filterMode) {
                1 -> {
                    views!!.tokenLayout.visibility = View.VISIBLE
                    views!!.optionText.text = resources.getString(R.string.m_lbl_grp_name)
                }
                2 -> {
                    views!!.tokenLayout.visibility = View.VISIBLE
                    views!!.optionText.text = resources.getString(R.string.m_lbl_draw_name)
                }
                3 -> {
                    views!!.tokenLayout.visibility = View.VISIBLE
                    views!!.optionText.text = resources.getString(R.string.m_lbl_tag_name)
                }
            }
        }
    }


    //    Binds the listeners from within the code, to the views from within the Layout files
    private fun bindListeners() {
        views!!.searchEdit.addTextChangedListener(this)
        views!!.searchEdit.setOnEditorActionListener(this)
        views!!.filterButton.setOnClickListener(this)
        views!!.clearButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.audit_map_groupview_layout_clearFilter_imageView -> clearFilter()
            // The filter dialog is shown against the hosting activity; this fragment does not
            // re-run the search itself here.
            R.id.audit_map_groupview_layout_filter_imageView -> AuditMapFilterDialog().show(activity)
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Example: " a " trims to length 1, so the key becomes next (set only if not already
        // next), while "ab" makes it search; on that branch input type and single line are reset
        // with each change.
        if (charSequence.toString().trim { it <= ' ' }.length < 2) {
            if (charSequence.toString().trim { it <= ' ' }.length < 2) {
                if (views!!.searchEdit.imeOptions != EditorInfo.IME_ACTION_NEXT) {
                    views!!.searchEdit.imeOptions = EditorInfo.IME_ACTION_NEXT
                    views!!.searchEdit.inputType = EditorInfo.TYPE_CLASS_TEXT
                    views!!.searchEdit.setSingleLine(true)
                }

            }
        } else {
            views!!.searchEdit.imeOptions = EditorInfo.IME_ACTION_SEARCH
            views!!.searchEdit.inputType = EditorInfo.TYPE_CLASS_TEXT
            views!!.searchEdit.setSingleLine(true)
        }
    }
    override fun afterTextChanged(editable: Editable) {}

    /**
     * Returns true to consume the two handled actions; any other action returns false so the
     * default handling runs.
     */
    override fun onEditorAction(textView: TextView, w: Int, keyEvent: KeyEvent?): Boolean {
        when(w) {
            EditorInfo.IME_ACTION_SEARCH -> {
                AppUtils.getInstance().hideKeyboard(activity)
                search()
                return true
            } EditorInfo.IME_ACTION_NEXT -> {
            // Replaces every '3' in the minimum-length message with '2' so it matches the
            // two-character threshold in onTextChanged.
            Toast.makeText(
                activity, getString(R.string.m_lbl_search_min_char).replace(
                    '3',
                    '2'
                ), Toast.LENGTH_SHORT
            ).show()
            return true
            }
            else -> return false
        }
    }

    /**
     * Delegates toggling to AuditAllMapsFragment; the same container cast as in setupRecycler
     * applies.
     */
    fun onSubGroupSelected(mapSubGroup: EDMapSubGroup) {
        val all = activity!!.supportFragmentManager.findFragmentById(R.id.activity_audit_layout_container_FrameLayout) as AuditAllMapsFragment
        all.toggleMapSelection(mapSubGroup)
    }

    private inner class GroupSearchViews(view: View) {
        val searchEdit: EditText = view.findViewById(R.id.audit_map_groupview_layout_searchMap_editText)
        val noResultText: TextView = view.findViewById(R.id.audit_map_groupview_layout_NoResultFound_textView)
        val recyclerView: RecyclerView = view.findViewById(R.id.audit_map_groupview_layout_recyclerView)
        val filterButton: ImageView = view.findViewById(R.id.audit_map_groupview_layout_filter_imageView)
        val tokenLayout: RelativeLayout = view.findViewById(R.id.audit_map_groupview_layout_selectedFilterToken_relativeLayout)
        val optionText: TextView = view.findViewById(R.id.audit_map_groupview_layout_selectedFilterOption_textView)
        val clearButton: ImageView = view.findViewById(R.id.audit_map_groupview_layout_clearFilter_imageView)
    }


}
