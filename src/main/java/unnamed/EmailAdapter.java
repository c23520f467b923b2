/*
 * Each address is shown as a check box row. Ticking a box adds its address to the selected list,
 * and unticking removes it, so the list keeps tick order. getSelectedEmails hands out a copy of
 * that list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;

import java.util.ArrayList;
import java.util.List;

/** The ticket's people a comment can be sent to; the ones ticked are the comment's shared e-mails. */
public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.EmailHolder> {
    private final Context context;
    private final List<String> emails;
    /**
     * Keyed by the address text, so rows with the same address show the same checked state.
     */
    private final List<String> selected = new ArrayList<>();

    public EmailAdapter(Context context, List<String> emails) {
        this.context = context;
        this.emails = emails;
    }

    public List<String> getSelectedEmails() {
        // Returns a copy, so the caller's edits leave the selection as it was.
        return new ArrayList<>(selected);
    }

    @Override
    public EmailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmailHolder(LayoutInflater.from(context).inflate(R.layout.comment_email_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EmailHolder holder, int position) {
        String email = emails.get(position);
        // The listener is removed first so that setChecked on a recycled box does not fire the
        // previous row's listener and change the previous address's selection.
        holder.box.setOnCheckedChangeListener(null);
        holder.box.setText(email);
        holder.box.setChecked(selected.contains(email));
        holder.box.setOnCheckedChangeListener((box, checked) -> {
            if (checked)
                selected.add(email);
            else
                selected.remove(email);
        });
    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    static class EmailHolder extends RecyclerView.ViewHolder {
        final CheckBox box;

        EmailHolder(View itemView) {
            super(itemView);
            box = itemView.findViewById(R.id.comment_email_item_checkBox);
        }
    }
}
