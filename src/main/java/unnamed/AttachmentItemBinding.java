/*
 * Binds a MapItem2 to a row: from the item's name, count and selected state it sets two text
 * views, the count badge background and the row background. setMapItem and the item's change
 * callbacks set bits in mDirtyFlags while holding the object lock. executeBindings takes and
 * clears those bits in one step, then recomputes and updates only the views whose bits are set.
 * Bit 0x1 means the whole item changed, 0x2 selection, 0x4 count and 0x8 a full rebind.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.dradenia.customviews.pulsator.PulsatorLayout;
import com.dradenia.edcontrols.R;

public class AttachmentItemBinding extends TicketSubgroupBinding  {
  

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Gives the map thumbnail and pulsator ids binding slots 4 and 5 for mapBindings.
   */
  public static final SparseIntArray sViewsWithIds = 
  new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.fragment_ticket_subgroup_mapThumbnail_imageView, 4);
    sViewsWithIds.put(R.id.fragment_ticket_subgroup_pulsator, 5);
  }
  /**
   * Replaced with the full-rebind bit by markDirty as soon as the constructor finishes.
   */
  public long mDirtyFlags = -1L;

  public AttachmentItemBinding(ComponentContext bindingComponent, View root) {
    // Collects six binding slots from the view tree. The second constructor reads them by index:
    // CardView at 0, RelativeLayout at 1, TextViews at 2 and 3, ImageView at 4 and PulsatorLayout
    // at 5.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  public AttachmentItemBinding(ComponentContext bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
      , (TextView) bindings[2]
      , (TextView) bindings[3]
      , (CardView) bindings[0]
      , (ImageView) bindings[4]
      , (PulsatorLayout) bindings[5]
      , (RelativeLayout) bindings[1]
      );
    this.nameText.setTag(null);
    this.countText.setTag(null);
    this.card.setTag(null);
    this.root.setTag(null);
    setRootTag(root);
    // Ending the constructor with markDirty makes the first executeBindings fill every view.
    markDirty();
  }

  @Override
  public void setMapItem(MapItem2 mapItem) {
    // Registers the item as observed field 0, which is the id that onFieldChange routes to
    // onChangeMapItem.
    updateRegistration(0, mapItem);
    this.mItem = mapItem;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object obj, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeMapItem((MapItem2) obj, fieldId);
    }
    return false;
  }
  /**
   * Returns true only for the three handled field ids. Any other id sets no flag and returns
   * false.
   */
  public final boolean onChangeMapItem(MapItem2 MapItem, int fieldId) {
    switch (fieldId) {
      // whole item changed
      case 0: {
        synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
      // selected changed
      case 4: {
        synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
      // count changed
      case 1: {
        synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // Flags are copied and cleared in one locked step. A change that arrives during the view
    // updates below sets new bits for a later pass and is not lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    MapItem2 mapItem = mItem;
    Drawable countTextDrawable = null;
    boolean selected = false;
    int nameTextColor = 0;
    int countTextColor = 0;
    int backgroundColor = 0;
    java.lang.String count = null;
    java.lang.String name = null;

    // 0xf covers all four input bits. Each inner mask includes 0x1 and 0x8, so a new item or a
    // full rebind recomputes every value.
    if ((dirtyFlags & 0xfL) != 0) {

        if ((dirtyFlags & 0xdL) != 0) {
                if (mapItem != null) {
                    // read count
                    count = mapItem.getCount();
                }
        }
        if ((dirtyFlags & 0x9L) != 0) {
                if (mapItem != null) {
                    // read name
                    name = mapItem.getName();
                }
        }
        // With a null item, selected stays false and the unselected resources are applied.
        if((dirtyFlags & 0xbL) != 0) {
                if (mapItem != null) {
                    // read selected
                    selected = mapItem.isSelected();
                }
            if(selected) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
            }
            else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x400L;
            }

                    // read selected ? @drawable/map_ticket_count_selected : @drawable/group_ticket_count_unselected
                    countTextDrawable = ViewDataBinding.getDrawableFromResource(this.countText, selected ? R.drawable.map_ticket_count_selected : R.drawable.group_ticket_count_unselected);
                    // read selected ? @color/white : @color/sliding_left_panel_text_color
                    countTextColor = selected ? ViewDataBinding.getColorFromResource(this.countText, R.color.white) : ViewDataBinding.getColorFromResource(this.countText, R.color.sliding_left_panel_text_color);
                    // read selected ? @color/map_view_selected_background : @color/white
                    backgroundColor = selected ? ViewDataBinding.getColorFromResource(this.root, R.color.map_view_selected_background) : ViewDataBinding.getColorFromResource(this.root, R.color.white);
                    // read selected ? @color/ticket_map_name_selectedText_color : @color/ticket_map_name_unselectedText_color
                    nameTextColor = ViewDataBinding.getColorFromResource(this.nameText, selected ? R.color.ticket_map_name_selectedText_color : R.color.ticket_map_name_unselectedText_color);
        }
    }
    // batch finished
    if ((dirtyFlags & 0xbL) != 0) {

        // Each write is guarded by the same mask as the read that produced its value, so a view
        // changes only when its value was recomputed. A null item passes null text to both text
        // views.
        this.nameText.setTextColor(nameTextColor);
        BackgroundBindings.setBackground(this.countText, countTextDrawable);
        this.countText.setTextColor(countTextColor);
        BackgroundBindings.setBackground(this.root, ColorConversions.toDrawable(backgroundColor));
    }
    if ((dirtyFlags & 0x9L) != 0) {

        TextBindings.setText(this.nameText, name);
    }
    if ((dirtyFlags & 0xdL) != 0) {

        TextBindings.setText(this.countText, count);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any bit still set, including one added after executeBindings took the flags, counts as
        // pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }
  public void markDirty() {
    synchronized(this) {
        // Assigns rather than ORs, replacing any pending bits with 0x8, which every mask in
        // executeBindings includes.
        mDirtyFlags = 0x8L;
    }
    requestRebind();

  }
}
