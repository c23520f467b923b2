package unnamed;

import android.view.MenuItem;

/**
 * An item of a MenuData.
 */
public interface MenuItemData extends MenuItem {
}
