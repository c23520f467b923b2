/*
 * Callbacks a ticket detail fragment makes on its host; only isStandalone returns a value, and the
 * rest are void.
 */
package unnamed;

/** The activity that hosts a TicketDetailFragment. */
public interface TicketDetailHost {
    void notifyTicketChanged();

    void setSelectedTicketId(String ticketId);

    boolean isStandalone();

    void setNavigationEnabled(boolean enabled);

    void onTicketReady();

    void navigateBack();

    void onCommentPosted();

    void refreshMenu();
}
