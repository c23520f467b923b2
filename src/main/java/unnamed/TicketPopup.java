package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The popup of a tapped tile-map marker: the ticket's short id, title and state; a tap selects the ticket in selection mode, otherwise asks for the details. */
public class TicketPopup extends TicketPopupBase {
    private TextView content;

    public TicketPopup(Activity activity, ViewGroup parent, View anchor, int columns) {
        super(activity, parent, anchor, columns);
    }

    /** mode as MapTicketFragment.isTicketMode(); isParticipant marks the user's own area ticket. */
    public void bind(TicketRecord ticket, boolean isParticipant, int mode, Callback callback) {
        // bind must run before show(), since getContentView() returns null until then. Each call
        // replaces the view, so bind again before a new show().
        content = new TextView(activity);
        content.setText(ticket.getShortTicketId() + "  " + ticket.getTitle() + "\n" + ticket.getState());
        // Mode 1 is selection mode and a tap reports onOpen; every other mode reports onDetails.
        content.setOnClickListener(v -> { if (mode == 1) callback.onOpen(); else callback.onDetails(); });
    }

    @Override
    protected View getContentView() {
        return content;
    }
}
