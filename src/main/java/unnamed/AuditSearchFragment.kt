/*
 * Shows a search field and a paged list of audits that match the typed text. As the user types,
 * onTextChanged switches the keyboard action between NEXT, below 3 trimmed characters, and SEARCH,
 * at 3 or more. onEditorAction then either shows a hint toast or runs performSearch with the
 * lowercased text. performSearch configures one lazily created TaskLoader and registers a result
 * callback that creates or refreshes the adapter and switches the list, count and empty-message
 * views. A scroll listener asks the loader for the next page at the list end, and choices reach
 * the host through the AuditSelectionListener given to setListener.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.customviews.swipeview.EDSwipeMenuRecyclerview
import com.dradenia.edcontrols.R

class AuditSearchFragment : Fragment(), TextWatcher, TextView.OnEditorActionListener {
    /**
     * Host callbacks; the fragment reaches them only through notifyAuditIdSelected,
     * notifyAuditSelected and notifyCancelled, which use safe calls and do nothing while no
     * listener is set.
     */
    interface AuditSelectionListener {

        fun onAuditIdSelected(documentid: String)

        /**
         * Called when an audit has been chosen.
         */
        fun onAuditSelected(documentId: String, versionName: String)

        /**
         * Called when the search selection is cancelled.
         */
        fun onCancelled()
    }


    /**
     * Replaces any earlier listener; passing null turns every notify method into a no-op.
     */
    fun setListener(selectionListener: AuditSelectionListener?) {
        listener = selectionListener
    }

    /**
     * Built on the first search result and kept afterwards, so later searches reuse it through
     * updateItems instead of replacing it.
     */
    private var adapter: AuditSearchListAdapter? = null

    private var listener: AuditSelectionListener? = null
    /**
     * Created on first use by getOrCreateViewModel and then shared by searches, refreshes, paging
     * and isViewModelActive.
     */
    private var viewModel: TaskLoader? = null
    /**
     * Kept so performSearch can remove the listener added by the previous search before adding a
     * new one.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Reports true while the loader is not idle; if no loader exists yet, one is created first and
     * its state is reported.
     */
    fun isViewModelActive(): Boolean {
        getOrCreateViewModel()
        val task = getOrCreateViewModel()
        return !task!!.isIdle()
    }

    fun notifyCancelled() = listener?.onCancelled()

    override fun afterTextChanged(s: Editable?) {
        println("no implementaion")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        println("no implementaion")
    }

    /**
     * The title is passed as the second argument of onAuditSelected.
     */
    fun notifyAuditSelected(auditId: String, auditTitle: String) =
        listener?.onAuditSelected(auditId, auditTitle)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_ticket_search, null)
        val searchEditText = view?.findViewById<EditText>(R.id.fragment_ticket_search_editText) as EditText
        // The fragment itself receives text changes and editor actions, which drive the
        // NEXT/SEARCH switching below.
        searchEditText.addTextChangedListener(this)
        searchEditText.setOnEditorActionListener(this)
        val clear = view.findViewById<ImageView>(ResourceIds.fragment_ticket_search_close_imageView)
        clear?.setOnClickListener { clearSearchText(searchEditText, it) }
        // Focus and an implicit soft-keyboard request let the user type as soon as the view
        // appears.
        searchEditText.requestFocus()
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
        return view
    }

    /**
     * Returns true only for SEARCH and NEXT, so other actions keep their default handling. Typing
     * "ab" leaves the action as NEXT and pressing it shows the toast; "abc" switches it to SEARCH,
     * and pressing it calls performSearch("abc").
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false
        when (actionId) {

            EditorInfo.IME_ACTION_SEARCH -> {
                val searchTerm = v?.text.toString()
                // Only the case is changed; surrounding spaces stay in the search term even though
                // the length check trims them.
                performSearch(searchTerm.toLowerCase())
                handled = true
            }
            EditorInfo.IME_ACTION_NEXT -> {
                val shortString = Toast.makeText(activity, "Enter at-least 3 characters", Toast.LENGTH_SHORT)
                shortString.show()
                handled = true
            }
        }
        return handled
    }

    /**
     * The length check uses trimmed text, so "  ab " counts as 2 characters and keeps NEXT.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        var auditSearchText = s.toString()
        val trimmedText = auditSearchText.trim()
        if (trimmedText.length >= 3) {
            val searchEditText = view?.findViewById<EditText>(ResourceIds.fragment_ticket_search_editText)
            searchEditText?.imeOptions = EditorInfo.IME_ACTION_SEARCH
            searchEditText?.inputType = InputType.TYPE_CLASS_TEXT
            searchEditText?.isSingleLine = true
        } else {
            val searchEditText = view?.findViewById<EditText>(ResourceIds.fragment_ticket_search_editText)
            // The short branch reassigns only when the action is not already NEXT, so repeated
            // short input does not reset the field on every keystroke.
            if (searchEditText != null && searchEditText.imeOptions != EditorInfo.IME_ACTION_NEXT) {
                searchEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
                searchEditText.inputType = InputType.TYPE_CLASS_TEXT
                searchEditText.isSingleLine = true
            }
        }
    }

    /**
     * Before the first search there is no adapter, so this returns null and highlights nothing.
     */
    fun highlightDocument(documentID: String) = adapter?.highlightItem(documentID)

    fun notifyAuditIdSelected(auditId: String) = listener?.onAuditIdSelected(auditId)

    /**
     * Order matters: old results are cleared and the keyboard hidden before the loader gets the
     * term, sort and callback, and refresh is called only after the callback is in place.
     * activity!! throws if the fragment is not attached.
     */
    fun performSearch(s: String) {
        adapter?.clear()
        AppUtils.getInstance().hideKeyboard(activity!!)
        val task = getOrCreateViewModel()
        task?.searchText = s
        val sortData = AuditSort(true, "none")
        task?.setSort(sortData)
        // For 12 results the count reads "12 " followed by the audits label. The first call
        // attaches a new adapter; later calls update the existing one.
        task?.runTextSearch { audits, _ ->
            if (adapter == null) {

                adapter = AuditSearchListAdapter(this, audits)
                val recyclerView = view?.findViewById<EDSwipeMenuRecyclerview>(ResourceIds.fragment_ticket_search_recyclerView)
                recyclerView?.adapter = adapter

                val total = view?.findViewById<TextView>(ResourceIds.textView_Toatlcount)
                total?.visibility = View.VISIBLE
                total!!.text = audits.size.toString() +" "+ context?.resources?.getString(R.string.m_lbl_audts)
            } else {
               val total= view?.findViewById<TextView>(ResourceIds.textView_Toatlcount)
                total?.visibility = View.VISIBLE
                total!!.text = audits.size.toString() +" "+ context?.resources?.getString(R.string.m_lbl_audts)
                adapter?.updateItems(audits)
            }
            // An empty list hides the list and the count and shows the no-results message;
            // otherwise the list and count are shown and the message hidden.
            if (adapter?.isListEmpty() as Boolean) {
                view?.findViewById<EDSwipeMenuRecyclerview>(ResourceIds.fragment_ticket_search_recyclerView)?.visibility = View.GONE
                view?.findViewById<TextView>(ResourceIds.textView_Toatlcount)?.visibility = View.GONE
                view?.findViewById<TextView>(ResourceIds.fragment_ticket_search_noTicketsFound_textView)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(ResourceIds.fragment_ticket_search_noTicketsFound_textView)!!.text = resources.getString(R.string.m_inf_no_aud)
            } else {
                view?.findViewById<EDSwipeMenuRecyclerview>(ResourceIds.fragment_ticket_search_recyclerView)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(ResourceIds.textView_Toatlcount)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(ResourceIds.fragment_ticket_search_noTicketsFound_textView)?.visibility = View.GONE
            }
        }
        getOrCreateViewModel()?.refresh()
        // The scroll listener casts the layout manager to LinearLayoutManager, so this must stay a
        // LinearLayoutManager.
        val layoutManager = LinearLayoutManager(context)
        val recyclerView = view?.findViewById<EDSwipeMenuRecyclerview>(ResourceIds.fragment_ticket_search_recyclerView)
        recyclerView?.layoutManager = layoutManager
        // Without removing the old listener, each search would add another one, and each would
        // call loadNextPage.
        scrollListener?.let { recyclerView?.removeOnScrollListener(it) }
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutm = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemPosition = layoutm.findLastVisibleItemPosition()
                // With 20 items, a last visible position of 19 gives 19 + 1 == 20, so the next
                // page is requested.
                if (adapter != null) {
                    // load the next page once the end of the list is visible
                    if (visibleItemPosition + 1 == adapter!!.itemCount) {
                        val auditLogMsg = "VisibleItem Position = $visibleItemPosition"
                        println(auditLogMsg)
                        getOrCreateViewModel()?.loadNextPage()
                    }
                }
            }
        }
        scrollListener?.let { recyclerView?.addOnScrollListener(it) }
    }

    /**
     * Always returns the same instance once one exists, even though the return type is nullable.
     */
    fun getOrCreateViewModel(): TaskLoader? {
        if (viewModel == null) {
            viewModel = TaskLoader()
        }
        return viewModel
    }

    /**
     * Clears the search field.
     */
    private fun clearSearchText(searchEditText: EditText, clearSearch: View?) {
        // Clearing the text fires onTextChanged with an empty string, which switches the keyboard
        // action back to NEXT.
        searchEditText.text?.clear()
    }

}
