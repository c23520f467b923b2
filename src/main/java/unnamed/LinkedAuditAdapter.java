/*
 * Binds each TicketSummary of the caller's list to a row showing its name and status, dimming
 * archived ones. A tapped row's id goes to the ticket form view, which opens the audit.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;

import java.util.List;

/** The audits linked to a ticket, by name and status; tapping one opens it. */
public class LinkedAuditAdapter extends RecyclerView.Adapter<LinkedAuditAdapter.AuditHolder> {
    private final Activity activity;
    private final TicketFormView view;
    /**
     * Held without a copy; the adapter reads it on each bind and count.
     */
    private final List<TicketSummary> audits;

    public LinkedAuditAdapter(Activity activity, TicketFormView view, List<TicketSummary> audits) {
        this.activity = activity;
        this.view = view;
        this.audits = audits;
    }

    @Override
    public AuditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the activity's inflater and not attached, since RecyclerView adds the row
        // itself.
        return new AuditHolder(LayoutInflater.from(activity).inflate(R.layout.linked_audit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AuditHolder holder, int position) {
        TicketSummary audit = audits.get(position);
        holder.name.setText(audit.getName());
        holder.status.setText(audit.getStatus());
        // Alpha is set on every bind, so a recycled row that showed an archived audit returns to
        // full opacity.
        holder.itemView.setAlpha(audit.isArchived() ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> view.openAuditDetail(audit.getId()));
    }

    @Override
    public int getItemCount() {
        return audits.size();
    }

    static class AuditHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        AuditHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.linked_audit_item_name_textView);
            status = itemView.findViewById(R.id.linked_audit_item_status_textView);
        }
    }
}
