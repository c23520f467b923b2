/*
 * Receives clicks and long clicks on one item of a menu.
 */
package unnamed;

import android.view.MenuItem;

public abstract interface MenuItemCallback
{
  public abstract void onItemClick(MenuData menu, MenuItem paramMenuItem);
  
  public abstract void onItemLongClick(MenuData menu, MenuItem paramMenuItem);
}
