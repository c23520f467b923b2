/*
 * Lets the user type a query, run a paged ticket search and browse the results in a swipe-menu
 * list, reporting taps and changes to a TicketSearchListener. The number of typed characters
 * switches the keyboard action; the search action calls performSearch. performSearch configures a
 * lazily created TicketQuery, sets its result callback, calls refresh, and installs a scroll
 * listener that asks for the next page at the end of the list. The callback creates the adapter on
 * the first batch, appends later batches and toggles the empty state. A local
 * "Refresh-Ticket-On-Save" broadcast and result code 2 remove one ticket; code 3 finishes the
 * host.
 */
package com.dradenia.projectdetail.ticket

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dradenia.customviews.swipeview.EDSwipeMenuRecyclerview
import com.dradenia.edcontrols.R

import java.util.Locale

import unnamed.AppHelper
import unnamed.AppUtils
import unnamed.DialogHelper
import unnamed.TicketRecord
import unnamed.TicketSort
import unnamed.TicketQuery
import unnamed.TicketSearchAdapter

class EDTicketSearchFragment : Fragment(), TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {

    // UI Components
    private lateinit var searchEditText: EditText
    private lateinit var noTicketsTextView: TextView
    private lateinit var totalCountTextView: TextView
    private lateinit var closeImageView: ImageView
    private lateinit var recyclerView: EDSwipeMenuRecyclerview

    // Data
    private var adapter: TicketSearchAdapter? = null
    /**
     * Set by the hosting activity. While null, the notify and open methods return null without
     * doing anything.
     */
    var listener: TicketSearchListener? = null
    /**
     * Kept across searches so paging state (loadNextPage, isLastPage) and the sort used by
     * openTicket stay on one query object.
     */
    private var repository: TicketQuery? = null

    // Broadcast Receiver
    private val mUpdateTicketOnSaveBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Treated like result code 2: the id in the intent's "ticket" extra is removed from
            // the list.
            handleActivityResult(2, intent)
        }
    }

    // Lifecycle Methods
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Views are bound before the receiver is registered. The registration is undone in
        // onDestroy through the same activity's LocalBroadcastManager.
        return inflater.inflate(R.layout.fragment_ticket_search, null).apply {
            bindViews(this)
            registerRefreshReceiver()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(mUpdateTicketOnSaveBroadcastReceiver)
        super.onDestroy()
    }

    // View Setup
    private fun bindViews(view: View) {
        searchEditText = view.findViewById(R.id.fragment_ticket_search_editText)
        view.findViewById<ImageView>(R.id.fragment_ticket_search_imageView)
        closeImageView = view.findViewById(R.id.fragment_ticket_search_close_imageView)
        noTicketsTextView = view.findViewById(R.id.fragment_ticket_search_noTicketsFound_textView)
        totalCountTextView = view.findViewById(R.id.textView_Toatlcount)
        recyclerView = view.findViewById(R.id.fragment_ticket_search_recyclerView)

        // Focuses the search box and asks for the soft keyboard as soon as the view is built.
        searchEditText.requestFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)

        registerListeners()
    }

    private fun registerRefreshReceiver() {
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(mUpdateTicketOnSaveBroadcastReceiver, IntentFilter("Refresh-Ticket-On-Save"))
    }

    private fun registerListeners() {
        searchEditText.addTextChangedListener(this)
        searchEditText.setOnEditorActionListener(this)
        closeImageView.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.fragment_ticket_search_close_imageView) {
            searchEditText.text.clear()
        }
    }

    // Search Functions
    private fun getOrCreateRepository(): TicketQuery {
        // Created on first use by a search, canLoadMore or openTicket, and never reset afterwards.
        if (repository == null) {
            repository = TicketQuery()
        }
        return repository!!
    }

    private fun performSearch() {
        // The existing adapter is emptied rather than replaced, so the callback's else branch
        // appends the new search's first batch to an empty list.
        adapter?.clearTickets()
        AppUtils.getInstance().hideKeyboard(requireActivity())

        getOrCreateRepository().apply {
            searchText = searchEditText.text.toString().lowercase(Locale.getDefault())
            // Each search resets the sort to the same TicketSort values.
            sort = TicketSort(true, "none")

            // Handles each delivered batch; the second callback argument is ignored.
            callback = { results, _ ->
                println("Ticket dataSet = [$results]")

                if (adapter == null) {
                    adapter = TicketSearchAdapter(this@EDTicketSearchFragment, results as ArrayList<TicketRecord>)
                    recyclerView.adapter = adapter
                    totalCountTextView.visibility = View.VISIBLE
                    // The count shows the size of the batch just delivered, e.g. 20 results gives
                    // "20 " followed by the tickets label.
                    totalCountTextView.text = "${results.size} ${context?.resources?.getString(R.string.m_lbl_tkts)}"
                } else {
                    adapter?.addTickets(results as ArrayList<TicketRecord>)
                    totalCountTextView.visibility = View.VISIBLE
                    totalCountTextView.text = "${results.size} ${context?.resources?.getString(R.string.m_lbl_tkts)}"
                }

                adapter?.let {
                    // Empty state follows the adapter's whole list, not the latest batch, and
                    // overrides the count visibility set above.
                    if (it.isTicketListEmpty) {
                        recyclerView.visibility = View.GONE
                        totalCountTextView.visibility = View.GONE
                        noTicketsTextView.visibility = View.VISIBLE
                    } else {
                        recyclerView.visibility = View.VISIBLE
                        totalCountTextView.visibility = View.VISIBLE
                        noTicketsTextView.visibility = View.GONE
                    }
                }
            }

            // Called after the callback is assigned, so the first results pass through it.
            refresh()
            recyclerView.layoutManager = LinearLayoutManager(context)
            // Each search replaces the scroll listener of the one before, so a scroll to the end
            // loads the next page once.
            recyclerView.clearOnScrollListeners()
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleIndex = layoutManager.findLastVisibleItemPosition()

                    adapter?.let {
                        // With 20 items and the last visible index at 19, 19 + 1 == 20 and the
                        // next page is requested. Further scrolls while still at the end meet the
                        // same test again.
                        if (lastVisibleIndex + 1 == it.itemCount) {
                            DialogHelper.getInstance().logMessage("Item count fetching data from onScrolled")
                            loadNextPage()
                        }
                    }
                }
            })
        }
    }

    // TextWatcher Implementation
    override fun afterTextChanged(editable: Editable?) {
        println("no implementaion")
    }

    override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
        println("no implementaion")
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Trimmed, so "ab " counts as 2 characters and keeps the NEXT action.
        val text = charSequence.toString().trim()

        // At 3 or more characters the keyboard offers the search action. Below that the action is
        // set to NEXT, and it is reassigned only when it is not NEXT already.
        when (text.length >= 3) {
            true -> searchEditText.apply {
                imeOptions = EditorInfo.IME_ACTION_SEARCH
                inputType = InputType.TYPE_CLASS_TEXT
                isSingleLine = true
            }
            false -> searchEditText.apply {
                if (imeOptions != EditorInfo.IME_ACTION_NEXT) {
                    imeOptions = EditorInfo.IME_ACTION_NEXT
                    inputType = InputType.TYPE_CLASS_TEXT
                    isSingleLine = true
                }
            }
        }
    }

    // OnEditorActionListener Implementation
    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Both handled actions return true, so the keyboard event is consumed. SEARCH runs the
        // search and NEXT only shows the 3-character hint.
        return when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                performSearch()
                true
            }
            EditorInfo.IME_ACTION_NEXT -> {
                Toast.makeText(activity, "Enter at-least 3 characters", Toast.LENGTH_SHORT).show()
                true
            }
            else -> false
        }
    }

    // Public Methods for External Use
    fun handleActivityResult(resultCode: Int, data: Intent) {
        // Code 2 removes the ticket named in the "ticket" extra. Code 3 passes the same intent to
        // the host as its result and closes it with a slide animation. Other codes are ignored.
        when (resultCode) {
            2 -> {
                val documentID = data.getStringExtra("ticket") as String
                removeTicket(documentID)
            }
            3 -> {
                // Pass the result on to the hosting activity
                requireActivity().apply {
                    setResult(3, data)
                    AppUtils.instance.finishWithSlideAnimation(this)
                }
            }
        }
    }

    fun removeTicket(documentID: String): Unit? {
        // Returns null when no search has created the adapter yet.
        return adapter?.removeTicket(documentID)
    }

    // Helper Methods
    fun canLoadMore(): Boolean {
        // Creates the query object if no search has run yet.
        val repository = getOrCreateRepository()
        // This returns the negation of isLastPage, so true means more pages can be loaded.
        return !repository.isLastPage()
    }

    /**
     * Called from the adapter side; forwards the tap to the listener, or returns null with no
     * listener.
     */
    fun notifyTicketSelected(ticketIds: ArrayList<String>, position: Int): Unit? {
        return listener?.onTicketClicked(ticketIds, position)
    }

    fun notifyTicketsChanged(): Unit? {
        return listener?.onTicketsModified()
    }

    // Passes the ticket with the current sort settings to the listener
    fun openTicket(ticketId: String): Unit? {
        // Get the listener (implements TicketSearchListener)
        val currentListener = listener ?: return null

        // Get current sort settings from the repository
        val sortInfo = getOrCreateRepository().sort

        // Convert internal sort field name to the request's sort key
        val sortBy = when(sortInfo?.fieldName) {
            "lastModifiedDate" -> "last-modified"
            "author" -> "author"
            "title" -> "title-sort"
            "creationDate" -> "creation-date"
            "dueDate" -> "due-date"
            else -> "last-modified"  // default
        }

        // Convert sort order
        val sortOrder = if (sortInfo?.isDescending == true) "desc" else "asc"

        // Call with sort parameters
        return currentListener.onSearchRequested(ticketId, sortBy, sortOrder)
    }

    // Interface Definition
    interface TicketSearchListener {
        /**
         * Implemented by EDTicketSearchActivity, which sets itself as listener when it adds or
         * reuses this fragment.
         */
        fun onTicketsModified()
        fun onSearchRequested(ticketId: String, sortBy: String, sortOrder: String)
        fun onTicketClicked(ticketIds: ArrayList<String>, position: Int)
    }
}
