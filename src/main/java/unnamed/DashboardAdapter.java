/*
 * Shows a list of DashboardItem tiles in a RecyclerView, each with a count, a title and a
 * thumbnail chosen by the tile's key. onBindViewHolder writes the count and then bindTile sets the
 * title and image from a fixed switch over key strings. updateCounts rewrites the "newTickets" and
 * "openTickets" counts unless the adapter is locked, then redraws every row. Taps reach the
 * listener with the tile key and the locked flag, but only for tiles whose count is positive.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.edcontrols.R;
import com.dradenia.project.ProjectListActivity;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.TileViewHolder> {

    public Context context;
    /**
     * Stored as passed in, so updateCounts changes the caller's own DashboardItem objects.
     */
    public List<DashboardItem> items;
    public ProjectListActivity.DashboardItemClickListener listener;
    /**
     * When true, updateCounts leaves every count as it is; the flag is also handed to the listener
     * on each click.
     */
    public boolean locked;

    public DashboardAdapter(Context context, boolean locked, List<DashboardItem> tiles, ProjectListActivity.DashboardItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.locked = locked;
        this.items = tiles;
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View miTileItem = LayoutInflater.from(context).inflate(R.layout.edcontrols_ratings_work_item, null);
        TileViewHolder viewHolder = new TileViewHolder(miTileItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TileViewHolder holder, int position) {
        // The count's intValue truncates toward zero, so a count of 3.7 is shown as "3".
        holder.countView.setText(String.valueOf(items.get(position).getCount().intValue()));
        bindTile(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Counts change only when not locked, but notifyDataSetChanged runs in both cases so all bound
     * rows are redrawn.
     */
    public void updateCounts(int newTicketCount, int openTicketCount) {
        if (!locked) {
            for (DashboardItem tile : items) {
                // Only these two keys are touched; for example updateCounts(5, 12) sets newTickets
                // to 5.0 and openTickets to 12.0 and leaves the other tiles unchanged.
                if (tile.getKey().equals("newTickets")) {
                    tile.setCount(Double.valueOf(newTicketCount));
                } else if (tile.getKey().equals("openTickets")) {
                    tile.setCount(Double.valueOf(openTicketCount));
                }
            }
        }
        notifyDataSetChanged();
    }

    public class TileViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView countView;
        public TextView titleView;

        public TileViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.edcontrols_ratings_work_item_thumpIcon_imageView);
            countView = (TextView) itemView.findViewById(R.id.edcontrols_ratings_work_item_count_textView);
            titleView = (TextView) itemView.findViewById(R.id.edcontrols_ratings_work_item_title_textView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be NO_POSITION when the holder no longer maps to an item,
                    // and the check keeps items.get from being called with it.
                    int position = getAdapterPosition();
                    // Tiles with a zero or negative count do nothing when tapped.
                    if (position != RecyclerView.NO_POSITION && items.get(position).getCount() > 0) {
                        listener.onDashboardItemClick(items.get(position).getKey(), locked);
                    }
                }
            });
        }
    }

    /**
     * Five ticket keys share the ticket thumbnail and two audit keys share the audit thumbnail.
     * With no default branch, a key not listed here keeps whatever title and image the recycled
     * holder showed before.
     */
    public final void bindTile(TileViewHolder holder, int position) {
        switch (items.get(position).getKey()) {
            case "newTickets":
                holder.titleView.setText(context.getResources().getString(R.string.anly_lbl_new_tks));
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.dashboard_ticket_thumbnail));
                break;
            case "commentedTickets":
                holder.titleView.setText(context.getResources().getString(R.string.anly_lbl_tks_cmts));
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.dashboard_ticket_thumbnail));
                break;
            case "reopenTickets":
                holder.titleView.setText(context.getResources().getString(R.string.anly_lbl_rjctd_tks));
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.dashboard_ticket_thumbnail));
                break;
            case "openTickets":
                holder.titleView.setText(context.getResources().getString(R.string.anly_lbl_open_tks));
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.dashboard_ticket_thumbnail));
                break;
            case "completedTickets":
                holder.titleView.setText(context.getResources().getString(R.string.anly_lbl_cmp_tks));
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.dashboard_ticket_thumbnail));
                break;
            case "openAudits":
                holder.titleView.setText(context.getResources().getString(R.string.anly_lbl_open_adts));
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.dashboard_audit_thumbnail));
                break;
            case "completedAudits":
                holder.titleView.setText(context.getResources().getString(R.string.anly_lbl_cmp_adts));
                holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.dashboard_audit_thumbnail));
                break;
        }
    }
}
