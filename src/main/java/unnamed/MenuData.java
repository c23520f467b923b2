/*
 * Subclasses the AppCompat MenuBuilder and adds nothing beyond a constructor that passes the
 * context on.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * A menu model.
 */
public class MenuData extends MenuBuilder {
    public MenuData(Context context) {
        super(context);
    }
}
