package unnamed

fun mapTourTask(fragment: MapTicketFragment) {
    // Tickets are drawn asynchronously through the callback, while the tour and location tracking
    // start at once.
    fragment.loadMarkerTickets(TicketDrawCallback(fragment));
    fragment.presenter?.showTour(AnalyticsEvents.EventName.MAP_TICKET_CREATION_TOUR)
    MapTicketFragment.startLocationTrackingStatic(fragment);
}
