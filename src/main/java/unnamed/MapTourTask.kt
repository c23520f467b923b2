/*
 * Loads marker tickets drawn by TicketDrawCallback, advances the map ticket creation tour, then
 * starts location tracking.
 */
package unnamed

fun mapTourTask(fragment: MapTicketFragment) {
    fragment.loadMarkerTickets(TicketDrawCallback(fragment));
    fragment.getPresenter()?.onTourStep(OnboardingHelper.TourType.MAP_TICKET_CREATION_TOUR)
    fragment.startLocationTracking();
}
