package unnamed

import android.widget.FrameLayout
import android.widget.ImageButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Serves as the ticket-query callback: it rebuilds the tile view and then adds a marker for each
 * ticket.
 */
internal class TicketDrawCallback(private val fragment: MapTicketFragment) :
    (ArrayList<TicketRef>?, String?) -> Unit {

    override fun invoke(tickets: ArrayList<TicketRef>?, error: String?) {
        showTickets(tickets, error)
    }

    fun showTickets(tickets: ArrayList<TicketRef>?, error: String?) {
        AlertDialogHelper.getInstance().dismissProgress();
        MapTicketFragment.initTileViewStatic(fragment)
        var layout = fragment.view?.findViewById<FrameLayout>(ResourceIds.fragment_tileview_container_frameLayout);
        // Old views are removed before the current tileView is added, so the container never holds
        // two tile views.
        layout?.removeAllViews();
        layout = fragment.view?.findViewById(ResourceIds.fragment_tileview_container_frameLayout);
        layout?.addView(fragment.tileView);
        if (MapTicketFragment.isTicketMode(fragment) || SessionManager.getSharedInstance().area == "object") MapTicketFragment.setupTicketModeStatic(fragment)
        if (MapTicketFragment.isTicketMode(fragment) && fragment.ticketFilterEnabled) {
            // mapId is cast to String, so a null or non-String mapId throws here.
            if (SessionManager.getSharedInstance().isGeoMapAvailable && DocumentRepository.getInstance().hasFileGeoOverlay(fragment.mapId as String)) {
                layout = fragment.view?.findViewById(ResourceIds.fragment_tileview_container_frameLayout);
                layout?.addView(fragment.view?.findViewById(ResourceIds.fragment_tileview_switchToGeoMap_floatingActionButton))
                val switchButton: FloatingActionButton? = fragment.view?.findViewById(ResourceIds.fragment_tileview_switchToGeoMap_floatingActionButton)
                switchButton?.show()
                val imageButton: ImageButton? = fragment.view?.findViewById(ResourceIds.fragment_tileview_switchToGeoMap_floatingActionButton)
                imageButton?.setOnClickListener(fragment);
            }
        }

        if (error == null) {
            // A null ticket list with no error makes this cast throw.
            if (tickets?.isNotEmpty() as Boolean) {
                    for (ticket in tickets!!) {
                        MapTicketFragment.addMarkerTicketStatic(fragment, ticket)
                    }
                    // A pending projectId is focused once at scale 5.0 and then cleared, so later
                    // redraws do not refocus it.
                    if (fragment.projectId != null) {
                    MapTicketFragment.setCurrentScaleStatic(fragment,5.0)
                        fragment.tileView?.setScale(MapTicketFragment.getCurrentScale(fragment))

                        val ticketId= fragment.projectId as String;
                        fragment.focusMarker(ticketId,-1,true);
                        fragment.projectId = null
                }
            }
        }
    }
}
