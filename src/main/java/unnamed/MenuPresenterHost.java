/*
 * Accepts a menu to present; ItemView binds one menu item for a given menu type.
 */
package unnamed;

public abstract interface MenuPresenterHost
{
  public abstract void setMenu(MenuData menu);
  
  public static abstract interface ItemView
  {
    public abstract void bindItem(MenuItemData item, int menuType);
    
    public abstract boolean isExpanded();
    
    public abstract MenuItemData getItemData();
  }
}
