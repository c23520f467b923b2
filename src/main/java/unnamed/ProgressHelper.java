package unnamed;

import android.app.Dialog;

/**
 * Holds the progress dialog shown while map tiles are fetched, so that the callback that ends the
 * wait can close it.
 */
public class ProgressHelper {
    private static final ProgressHelper INSTANCE = new ProgressHelper();
    private Dialog dialog;

    public static ProgressHelper getInstance() {
        return INSTANCE;
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
