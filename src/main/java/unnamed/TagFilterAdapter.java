/*
 * Shows one check box per tag from a list that is either the full tag list or a filtered copy of
 * it. filter rebuilds that list by case-insensitive substring match and redraws, while refresh
 * only redraws. A click writes the box's state into the tag, tells the listener, then sets the box
 * from the tag again.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The file dialog's tag list: one check box per tag, narrowed by filter(text). A tick goes to the
 * listener, which may refuse it; the box then shows the tag's state again.
 */
public class TagFilterAdapter extends RecyclerView.Adapter<TagFilterAdapter.TagViewHolder> {
    private final ArrayList<EDFileTag> tags;
    private final TagCheckListener listener;
    private List<EDFileTag> shown;

    public interface TagCheckListener {
        boolean onTagChecked(EDFileTag tag, boolean checked);
    }

    public TagFilterAdapter(ArrayList<EDFileTag> tags, TagCheckListener listener) {
        this.tags = tags;
        this.listener = listener;
        // Until filter runs, the shown list is the very list passed in, so changes to it appear on
        // the next redraw.
        this.shown = tags;
    }

    public void filter(String text) {
        shown = new ArrayList<>();
        for (EDFileTag tag : tags) {
            // Both sides are lowercased, so filter text "ROO" matches the tag "Roof".
            if (tag.getTag().toLowerCase().contains(text.toLowerCase())) shown.add(tag);
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_tag_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        EDFileTag tag = shown.get(position);
        // Clearing the old listener first keeps a recycled holder from holding a handler for the
        // tag it showed before.
        holder.checkBox.setOnClickListener(null);
        holder.checkBox.setText(tag.getTag());
        holder.checkBox.setChecked(tag.isChecked());
        holder.checkBox.setOnClickListener(v -> {
            tag.setChecked(holder.checkBox.isChecked());
            listener.onTagChecked(tag, tag.isChecked());
            // The listener's boolean result is ignored here; the box follows the tag, so a
            // listener that resets the tag's checked state makes the box show it.
            holder.checkBox.setChecked(tag.isChecked());
        });
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        TagViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.file_tag_checkBox);
        }
    }
}
