/*
 * Draws the result of a ticket query onto a map fragment, serving as the (tickets, error) function
 * type. It closes the progress dialog and rebuilds the tile view inside the container. It updates
 * the floating action buttons in ticket mode or in the object area, and adds the geo-map switch
 * button when the map file has a geo overlay. On success each ticket becomes a marker. With a
 * project id set, the map zooms to scale 5.0 and selects that ticket.
 */
package unnamed

import android.widget.FrameLayout
import android.widget.ImageButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

internal class TicketDrawCallback(private val fragment: MapTicketFragment) :
    (ArrayList<TicketRef>?, String?) -> Unit {

    override fun invoke(tickets: ArrayList<TicketRef>?, error: String?) {
        showTickets(tickets, error)
    }

    fun showTickets(tickets: ArrayList<TicketRef>?, error: String?) {
        AlertDialogHelper.get().dismissProgress();
        fragment.initTileView()
        var layout = fragment.view?.findViewById<FrameLayout>(ResourceIds.fragment_tileview_container_frameLayout);
        // Removing every child first leaves the container holding only the freshly initialised
        // tile view.
        layout?.removeAllViews();
        layout = fragment.view?.findViewById(ResourceIds.fragment_tileview_container_frameLayout);
        layout?.addView(fragment.tileView);
        if (fragment.isTicketMode() != -1 || SessionManager.getInstance().getArea() == "object") fragment.updateFabVisibility()
        if (fragment.isTicketMode() != -1 && fragment.getTicketFilterEnabled()) {
            if (SessionManager.getInstance().hasGeoMapModule() && DocumentRepository.getInstance().hasFileGeoOverlay(fragment.getMapId() as String)) {
                layout = fragment.view?.findViewById(ResourceIds.fragment_tileview_container_frameLayout);
                // The switch button is added after the tile view, so in the FrameLayout it is
                // drawn on top; the fragment then handles its clicks.
                layout?.addView(fragment.view?.findViewById(ResourceIds.fragment_tileview_switchToGeoMap_floatingActionButton))
                val switchButton: FloatingActionButton? = fragment.view?.findViewById(ResourceIds.fragment_tileview_switchToGeoMap_floatingActionButton)
                switchButton?.show()
                val imageButton: ImageButton? = fragment.view?.findViewById(ResourceIds.fragment_tileview_switchToGeoMap_floatingActionButton)
                imageButton?.setOnClickListener(fragment);
            }
        }

        // Any error string skips marker drawing, and the map is still shown without tickets.
        if (error == null) {
            // A null ticket list with no error is treated as empty.
            if (tickets?.isNotEmpty() == true) {
                    for (ticket in tickets!!) {
                        fragment.addMarkerTicket(ticket)
                    }
                    // The project id is used as the ticket id to select, and the fragment's stored
                    // selected ticket id is then set back to null.
                    if (fragment.getProjectId() != null) {
                    fragment.currentScale = 5.0
                        fragment.tileView?.setScale(fragment.currentScale)

                        val ticketId= fragment.getProjectId() as String;
                        fragment.selectTicket(ticketId,-1,true);
                        fragment.setSelectedTicketId(null)
                }
            }
        }
    }
}
