/*
 * Shows a paged list of tickets and passes user actions on to a host-supplied listener. initViews
 * builds the recycler view and a TicketQuery. That query's callback creates the adapter on the
 * first page and appends later pages, then updates the ticket count and the empty-state text. A
 * query is restarted by clearing the adapter and calling refresh with the listener's current sort
 * and filter; onResume does this through refreshPending, so the first page arrives only after the
 * view exists. Flinging the list starts a background task for the next page when the query is
 * idle.
 */
package unnamed

import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.customviews.swipeview.EDSwipeMenuRecyclerview
import com.dradenia.edcontrols.R

class TicketListFragment : Fragment() {

    /**
     * Null until the first fetch delivers results; clear() keeps the instance, so later deliveries
     * take the append branch of the callback.
     */
    private var adapter: TicketListAdapter? = null
    /**
     * Must be set by the host before the view is created, since initViews reads sort, filter and
     * selected tickets from it.
     */
    var listener: TicketListener? = null
    /**
     * Read from SessionManager in initViews; local mode changes the results of getListMode and
     * onTicketSelected.
     */
    private var isLocalMode = false
    var countTextView: TextView? = null
    /**
     * Reset to false by the fetch callback after it writes the adapter-size count.
     */
    var countPending = false
    var refreshPending = false
    /**
     * Created in initViews, so calls made before the view exists are skipped by the safe calls.
     */
    private var fetcher: TicketQuery? = null

    /**
     * Empties the list without starting a new query.
     */
    public fun refreshAdapter() {
        adapter?.clear()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Sets countPending; the next fetch callback shows how many tickets are listed.
     */
    public fun reloadTickets() {
        adapter?.clear()
        countPending = true
        fetcher?.sort = listener?.getSortOption()
        fetcher?.setFilter(listener?.getFilter())
        fetcher?.refresh()
    }

    /**
     * Returns a new list, which is empty when no page has arrived yet; the adapter's ids are
     * copied into it.
     */
    public fun getTicketNames(): List<String> {
        val names = mutableListOf<String>()

        val adp = adapter

       if (adp != null) {
           val tis =  adp.getTicketIds() as ArrayList<String>
           names.addAll(tis)
       }

        return names
    }

    /**
     * Like reloadTickets but leaves countPending alone, and runs at most once each time the flag
     * is set.
     */
    public fun refreshIfPending() {
        if (refreshPending) {
            refreshPending = false
            adapter?.clear()
            fetcher?.sort = listener?.getSortOption()
            fetcher?.setFilter(listener?.getFilter())
            fetcher?.refresh()
        }
    }

    /**
     * Returns what fetcher.isLastPage() reports; it needs initViews to have created the fetcher.
     */
    fun canLoadMore(): Boolean {
        return fetcher!!.isLastPage()
    }

    /**
     * projectId is only printed; the query is rerun with the listener's current sort and filter.
     */
    public fun onProjectClicked(projectId: String) {
        println("Project ID Clicked = " + projectId)
        adapter?.clear()
        fetcher?.sort = listener?.getSortOption()
        fetcher?.setFilter(listener?.getFilter())
        fetcher?.refresh()
    }

    public fun onTicketClicked(ticketId: String) {
        adapter?.toggleTicketSelection(ticketId)
        listener?.onTicketOpened(ticketId)
    }

    /**
     * Translates the fetcher's sort into the keys passed to the listener, with ticketId as the
     * first argument and the open-ticket count from DocumentRepository. For example, field dueDate
     * descending gives "due-date" and "desc", and any field not listed maps to "last-modified".
     * The fetcher and its sort must be set.
     */
    public fun sortTickets(ticketId: String) {
        val count: Int = DocumentRepository.getInstance().countOpenTickets()
        if (listener != null) {
            listener?.sortTickets(
                ticketId,
                when (fetcher?.sort!!.fieldName) {
                    "creationDate" -> "creation-date"
                    "dueDate" -> "due-date"
                    "title" -> "title-sort"
                    "author" -> "author"
                    else -> "last-modified"
                },
                if (fetcher?.sort!!.isDescending!!) "desc" else "asc",
                count
            )
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adapter?.refresh()
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // With a null root the layout is inflated without the container's layout params and is not
        // attached.
        return inflater.inflate(R.layout.fragment_ticket_list, null)
    }

    /**
     * Setting the flag right before refreshIfPending makes every resume clear the list and reload
     * from the first page.
     */
    public override fun onResume() {
        super.onResume()
        refreshPending = true
        refreshIfPending()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    /**
     * Callbacks into the host: it supplies sort, filter, selection state and tags, and receives
     * the navigation events this fragment raises.
     */
    public interface TicketListener {
        public fun onTicketOpened(tag: String?): Unit
        public fun onMarkerTapped(tag: String?): Unit
        public fun onTicketListUpdated(tickets: Any, selectedPosition: Int): Unit
        public fun onTicketListShown(tickets: Any, selectedPosition: Int, showTrips: Boolean): Unit


        public fun isSelectionMode(): Boolean
        public fun getSelectedTickets(): List<String>?
        public fun getFilter(): TicketFilter?
        public fun getSortOption(): TicketSort?
        public fun sortTickets(filter: Any, sortBy: String, sortOrder: String, count: Int): Unit
        public fun openGroup(tag: String?, key: String?, geofenceAdded: Boolean): Unit
    }

    /**
     * Returns -1 in local mode or when the session area is "object"; otherwise it returns 1 in
     * selection mode and 3 outside it.
     */
    public fun getListMode(): Int {
        if (!isLocalMode && SessionManager.getInstance().getArea() != "object") {
            return if (listener?.isSelectionMode()!!) 1 else 3
        }
        return -1
    }

    /**
     * Local mode reports a list update and the "area" session shows the list without trips; any
     * other area is treated as a marker tap on ticketId.
     */
    public fun onTicketSelected(tickets: Any, ticketId: String, selectedPosition: Int) {
        if (isLocalMode) {
            listener?.onTicketListUpdated(tickets, selectedPosition)
        } else if (SessionManager.getInstance().getArea() == "area") {
            listener?.onTicketListShown(tickets, selectedPosition, false)
        } else {
            listener?.onMarkerTapped(ticketId)
        }
    }

    public fun onGroupSelected(mapId: String, groupId: String, geofenceAdded: Boolean) {
        listener?.openGroup(mapId, groupId, geofenceAdded)
    }

    public fun updateTicketFlag(ticketId: String, hasGroup: Boolean) {
        adapter?.setTicketSelected(ticketId, hasGroup)
    }

    /**
     * Writes the count followed by the tickets label, so 12 becomes "12 " plus that label; nothing
     * is written before the view exists.
     */
    public fun updateCount(count: Int) {
        "   249   " + AppUtils.getInstance().level
        if (countTextView != null) {
            countTextView?.setText(count.toString() + " " + context?.resources?.getString(R.string.m_lbl_tkts))
        }
    }

    /**
     * Clears the repository's cached descriptions and titles before the list is built, then sets
     * up the views and the query without fetching.
     */
    private fun initViews(view: View) {
        TicketRepository.getInstance().descriptions = null
        TicketRepository.getInstance().titles = null
        isLocalMode = SessionManager.getInstance().localMode

        TicketPresenter()

        val iconEmptyTx = view.findViewById<View>(R.id.fragment_ticketslist_textView_no_tickets) as TextView
        countTextView = view.findViewById<TextView>(R.id.textView_Toatlcount)

        val lv = view.findViewById<View>(R.id.fragment_ticketslist_recyclerView) as EDSwipeMenuRecyclerview

        val layoutManager = LinearLayoutManager(getContext())
        lv.layoutManager = layoutManager

        // A fling (SETTLING state) loads the next page only when the query reports idle, so a
        // fling during a load starts no second task.
        lv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (fetcher?.isIdle()!!) {
                        val fetchTicketsTask = FetchTicketsTask()
                        fetchTicketsTask.execute()
                    }
                }
            }
        })

        fetcher = TicketQuery()
        // The callback can arrive on a background thread, so UI changes are posted to the main
        // thread. Nothing is posted if the fragment is detached by then.
        fetcher?.callback = ({ results, _ ->
            activity?.runOnUiThread({
                try {

                    // Only the first delivery sets the count text here. Later deliveries add
                    // their page to the adapter, and the count is set again in the non-empty
                    // branch below.
                    if (adapter == null) {
                        // The first page becomes the adapter's backing list.
                        adapter = TicketListAdapter(
                            this,
                            results as ArrayList<TicketRecord>
                        )
                        lv.adapter = adapter
                        // Count source, in priority order: the shared level value when
                        // AppUtils.busy is set (the flag is then cleared), otherwise the number
                        // of listed tickets.
                        if (AppUtils.busy) {
                            if (countTextView != null) {
                                countTextView?.setText(
                                    AppUtils.getInstance().level
                                        .toString() + " " + context?.resources?.getString(R.string.m_lbl_tkts)
                                )
                            }
                            AppUtils.busy = false
                        } else if (countPending) {
                            if (countTextView != null) {
                                countTextView?.setText(
                                    adapter!!.tickets.size
                                        .toString() + " " + context?.resources?.getString(R.string.m_lbl_tkts)
                                )
                            }
                            countPending = false
                        } else {
                            if (countTextView != null) {
                                countTextView?.setText(
                                    results
                                        .size.toString() + " " + context?.resources?.getString(R.string.m_lbl_tkts)
                                )
                            }
                        }
                    } else {
                        // Reattaches the adapter if the recycler view holds a different one.
                        if (lv.adapter !== adapter) {
                            lv.adapter = adapter
                        }
                        // Appends this page, so 20 listed plus 20 delivered gives 40 rows.
                        adapter?.tickets?.addAll(results as ArrayList<TicketRecord>)
                        adapter?.notifyDataSetChanged()
                    }

                    // An empty adapter hides the list and the count and shows the no-tickets text.
                    if (adapter?.isEmpty() as Boolean) {
                        lv.visibility = View.GONE
                        countTextView?.visibility = View.GONE
                        iconEmptyTx.visibility = View.VISIBLE
                    } else {
                        lv.visibility = View.VISIBLE
                        countTextView?.visibility = View.VISIBLE
                        iconEmptyTx.visibility = View.GONE
                        // Uses the same priority as the first-delivery branch, but the fallback is
                        // the adapter's full size, so after a second page of 20 the text reads 40.
                        if (AppUtils.busy) {
                            if (countTextView != null) {
                                countTextView?.setText(
                                    AppUtils.getInstance().level
                                        .toString() + " " + context?.resources?.getString(R.string.m_lbl_tkts)
                                )
                            }
                            AppUtils.busy = false
                        } else if (countPending) {
                            if (countTextView != null) {
                                countTextView?.setText(
                                    adapter!!.tickets.size
                                        .toString() + " " + context?.resources?.getString(R.string.m_lbl_tkts)
                                )
                            }
                            countPending = false
                        } else {
                            if (countTextView != null) {
                                countTextView?.setText(
                                    adapter!!.tickets.size.toString() + " " + context?.resources?.getString(R.string.m_lbl_tkts)
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    "ticketFetcher" + e.message
                }
            })
        })

        // Sort, filter and tags are taken from the listener once here; later restarts refresh only
        // sort and filter.
        fetcher?.sort = listener?.getSortOption()
        fetcher?.setFilter(listener?.getFilter())
        fetcher?.setTags(listener?.getSelectedTickets())
        // the first page comes with onResume's refresh, so it is not loaded twice
    }
    /**
     * Runs loadNextPage on AsyncTask's background thread; its results reach the list only through
     * the fetcher callback.
     */
    private inner class FetchTicketsTask : AsyncTask<Void, Void, Void>() {
        public override fun doInBackground(vararg params: Void): Void? {
            fetcher?.loadNextPage()
            return null
        }
    }
}
