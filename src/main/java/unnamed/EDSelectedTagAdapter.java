/*
 * Each string of the tag list is shown as a row. A tap reports the row's current position to the
 * listener, and the adapter never edits the list itself. updateTags swaps the list and redraws
 * every row.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;

import java.util.List;

/** The strip of tags the ticket list is filtered by; tapping one removes it from the filter. */
public class EDSelectedTagAdapter extends RecyclerView.Adapter<EDSelectedTagAdapter.TagViewHolder> {
    /**
     * Held by reference, not copied, so the listener's edits to the same list show on the next
     * redraw.
     */
    private List<String> tags;
    private final Listener listener;

    public interface Listener {
        void onTagRemoved(int index);
    }

    public EDSelectedTagAdapter(List<String> tags, Listener listener) {
        this.tags = tags;
        this.listener = listener;
    }

    public void updateTags(List<String> tags) {
        this.tags = tags;
        // Redraws every row, because the adapter does not know which tags changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_selected_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.name.setText(tags.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not at bind time, since earlier removals shift
            // rows. NO_POSITION, for a row being removed or not yet laid out, is ignored.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) listener.onTagRemoved(holder.getAdapterPosition());
        });
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TagViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.ticket_selected_tag_textView);
        }
    }
}
