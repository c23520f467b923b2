/*
 * Shows each tag of a caller-owned list as a row and hands a tapped row's tag to the listener. The
 * adapter never changes the list itself, so the listener removes the tag and the caller then calls
 * refresh to redraw.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;

import java.util.ArrayList;

/** The strip of chosen tags in the file sort and filter dialog; tapping one removes it. */
public class FileSelectedTagAdapter extends RecyclerView.Adapter<FileSelectedTagAdapter.TagViewHolder> {
    /**
     * The caller's list is held without a copy, so the caller's changes show once refresh is
     * called.
     */
    private final ArrayList<EDFileTag> tags;
    private final TagRemoveListener listener;

    public interface TagRemoveListener {
        void onTagRemoved(EDFileTag position);
    }

    public FileSelectedTagAdapter(ArrayList<EDFileTag> tags, TagRemoveListener listener) {
        this.tags = tags;
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_selected_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        EDFileTag tag = tags.get(position);
        holder.name.setText(tag.getTag());
        // Captures the tag rather than the position, so a tap reports the tag bound to this row
        // even after other rows are removed.
        holder.itemView.setOnClickListener(v -> listener.onTagRemoved(tag));
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        TagViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.file_selected_tag_textView);
        }
    }
}
