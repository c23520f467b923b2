/*
 * A popup list that can be shown, checked, dismissed and asked for its ListView.
 */
package unnamed;

import android.widget.ListView;

public interface DropdownPopup {

    void show();

    boolean isShowing();

    void dismiss();

    ListView getListView();
}
