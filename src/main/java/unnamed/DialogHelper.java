package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dradenia.edcontrols.R;

import java.io.File;

/** The app's fixed message dialogs, shown through AlertDialogHelper. */
public class DialogHelper {
    private static final DialogHelper instance = new DialogHelper();

    public static DialogHelper getInstance() {
        return instance;
    }

    public void showAccessRevokedDialog(Context context, String message) {
        AlertDialogHelper.get().showDialog(context, true, null, context.getString(R.string.m_lbl_pjt_titl),
                message, context.getString(R.string.m_btn_ok), null, null, null);
    }

    /** Tells the user that two-step login needs a verified phone number. */
    public void showMfaNotVerifiedDialog(Context context) {
        AlertDialogHelper.get().showDialog(context, true, null, context.getString(R.string.m_lbl_pjt_titl),
                context.getString(R.string.m_lbl_mfa_not_verified), context.getString(R.string.m_btn_ok), null, null, null);
    }

    /** A plain message with an OK button. */
    public void showAlertDialog(Context context, String message) {
        AlertDialogHelper.get().showDialog(context, true, null, context.getString(R.string.m_lbl_pjt_titl),
                message, context.getString(R.string.m_btn_ok), null, null, null);
    }

    /** No installed app opens the file: offers a Play Store search for one that opens its type. */
    public void showPlayStoreDialog(Context context, File file) {
        String name = file.getName();
        Uri search = Uri.parse("market://search?q=" + Uri.encode(name.substring(name.lastIndexOf('.') + 1) + " viewer"));
        AlertDialogHelper.get().showDialog(context, true, null, context.getString(R.string.m_lbl_pjt_titl),
                context.getString(R.string.m_lbl_no_app_for_file), context.getString(R.string.m_btn_ok),
                () -> context.startActivity(new Intent(Intent.ACTION_VIEW, search)), context.getString(R.string.m_btn_cancel), null);
    }

    /** A spinner with the message that the user can't cancel; the caller shows it. */
    public ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    /** Writes a diagnostic line to the log. */
    public void logMessage(String message) {
        android.util.Log.d("EDControls", message);
    }

    /** Opens the link in a browser, from the activity on screen. */
    public void openUrl(String url) {
        AppContext.instance.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
    }
}
