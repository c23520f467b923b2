package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * The object picker of an object audit: the project's ticket list (the session area is "object",
 * so a tap on a ticket comes back as onMarkerTapped) and the tapped ticket becomes the audit's
 * object.
 */
class EDTicketFragment : Fragment(), TicketListFragment.TicketListener {

    interface ObjectSelectionListener {
        fun onObjectSelected(objectId: String)
    }

    private var listener: ObjectSelectionListener? = null
    /**
     * Created with the fragment and kept when the view is re-created. This fragment is its
     * listener, so ticket taps reach onMarkerTapped.
     */
    private val listFragment = TicketListFragment().also { it.listener = this }
    private val filter = TicketFilter()
    /**
     * Newest changes first: descending by "lastModifiedDate".
     */
    private val sort = TicketSort(true, "lastModifiedDate")

    fun setListener(listener: ObjectSelectionListener) {
        this.listener = listener
    }

    /**
     * The container gets a generated id because the fragment transaction needs a view id to put
     * the list into.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).also { it.id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // replace, not add, so a re-created view holds one list rather than two.
        childFragmentManager.beginTransaction().replace(view.id, listFragment).commit()
    }

    /** A ticket made or changed on another screen shows up in the list. */
    fun onActivityResult(resultCode: Int, data: Intent?) {
        // Reloads only while the list is attached to a fragment manager.
        if (listFragment.isAdded) listFragment.reloadTickets()
    }

    override fun onMarkerTapped(tag: String?) {
        // A null tag selects nothing.
        tag?.let { listener?.onObjectSelected(it) }
    }

    /**
     * This picker only selects an object, so opening, list updates, selection mode and sorting do
     * nothing here.
     */
    override fun onTicketOpened(tag: String?) {}
    override fun onTicketListUpdated(tickets: Any, selectedPosition: Int) {}
    override fun onTicketListShown(tickets: Any, selectedPosition: Int, showTrips: Boolean) {}
    override fun isSelectionMode() = false
    override fun getSelectedTickets(): List<String>? = null
    override fun getFilter() = filter
    override fun getSortOption() = sort
    override fun sortTickets(filter: Any, sortBy: String, sortOrder: String, count: Int) {}
    override fun openGroup(tag: String?, key: String?, geofenceAdded: Boolean) {}
}
