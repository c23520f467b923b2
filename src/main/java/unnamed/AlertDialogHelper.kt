/*
 * Shows app-wide alert and progress dialogs through one shared instance that remembers the last
 * progress dialog and, when asked, the last alert dialog. showDialog forwards to showAlert, which
 * closes any remembered alert before building a new one. showProgress reuses a visible progress
 * dialog, while restartProgress always replaces it. dismissProgress and dismissAlert close only
 * the remembered dialogs, so an alert shown without being remembered stays up until the user
 * answers it.
 */
package unnamed

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import com.dradenia.edcontrols.R

/**
 * The private constructor leaves SingletonHolder as the only place an instance is made, so the
 * companion's instance and get() return the same object.
 */
public class AlertDialogHelper private constructor() {
    private var progressDialog: ProgressDialog? = null
    private var alertDialog: AlertDialog? = null

    init {
        println("This (${this}) is a singleton")
    }

    /**
     * Holding the instance in a nested object delays construction until the holder is first read.
     */
    private object SingletonHolder {
        val instance: AlertDialogHelper = AlertDialogHelper()
    }

    public fun interface PositiveListener {
        public fun onClick(): Unit
    }

    public fun interface NegativeListener {
        public fun onClick(): Unit
    }

    /**
     * Same as showAlert with numbered fixed to false, so the dialog cannot be cancelled with back
     * and must be closed with one of its buttons; cleanup is passed on as tag.
     */
    public fun showDialog(
        context: Context?,
        cleanup: Boolean,
        icon: Int?,
        title: String,
        message: String,
        noButtonTitle: String,
        when_clicked: PositiveListener?,
        rejectTitle: String?,
        when_rejected: NegativeListener?
    ) {
        showAlert(
            context,
            cleanup,
            icon,
            title,
            message,
            false,
            noButtonTitle,
            when_clicked,
            rejectTitle,
            when_rejected
        )
    }

    /**
     * A dialog that is still showing only gets its message updated. Otherwise a new dialog is
     * built for the given context.
     */
    public fun showProgress(context: Context, dialogTitle: String) {
        val dg = progressDialog
        if (dg != null && dg.isShowing) {
            dg.setMessage(dialogTitle)
        } else {
            progressDialog = ProgressDialog(context);
            progressDialog?.setCanceledOnTouchOutside(false);
            progressDialog?.setCancelable(true);

            progressDialog?.setMessage(dialogTitle);

            progressDialog?.show();
        }
    }

    public fun dismissProgress() {
        val dg = progressDialog
        if (dg != null) {
            if (dg.isShowing) {
                // The field is kept after dismissal; showProgress builds a new instance once
                // this one is no longer showing.
                progressDialog?.dismiss();
                progressDialog?.cancel();
            }
        }
    }

    public fun dismissAlert() {
        val dg = alertDialog
        if (dg != null) {
            if (dg.isShowing) {
                alertDialog?.dismiss();
                alertDialog?.cancel();
            }
        }
    }

    /**
     * Unlike showProgress, this always shows a new dialog; the previous one is closed first only
     * if it is still showing.
     */
    public fun restartProgress(context: Context, dialogTitle: String) {
        dismissProgress();
        progressDialog = ProgressDialog(context);
        progressDialog?.setCanceledOnTouchOutside(false);
        progressDialog?.setCancelable(true);

        progressDialog?.setMessage(dialogTitle);

        progressDialog?.show();
    }


    /**
     * Does nothing when context is null. The built dialog is stored in alertDialog only when tag
     * is true, so that dismissAlert and the next showAlert call can close it; with tag false it is
     * shown directly and never tracked.
     */
    public fun showAlert(
        context: Context?,
        tag: Boolean,
        icon: Int?,
        title: String,
        message: String,
        numbered: Boolean,
        noButtonTitle: String,
        positiveListener: PositiveListener?,
        negativeBType: String?,
        negativeListener: NegativeListener?
    ) {
        if (context != null) {
            dismissAlert();
            // create alert dialog
            val builder: AlertDialog.Builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = AlertDialog
                    .Builder(context, R.style.AppAlertDialog);
            } else {
                builder = AlertDialog
                    .Builder(context);
            }
            // A null icon falls back to the app's default drawable.
            builder.setIcon(icon ?: R.drawable.icon);
            // set title
            builder.setTitle(title);

            // set dialog message
            builder.setMessage(message)

            // numbered decides whether a back press cancels the dialog.
            builder.setCancelable(numbered);


            // Each button first dismisses the dialog, then runs its listener; a null listener just
            // closes it. The negative button is only added when negativeBType is non-null.
            builder.setPositiveButton(noButtonTitle) { dialog, _ ->
                dialog.dismiss();
                positiveListener?.onClick();
            };
            if (negativeBType != null) {
                builder.setNegativeButton(negativeBType) { dialog, _ ->
                    dialog.dismiss();
                    negativeListener?.onClick();
                };
            }
            if (tag) {
                alertDialog = builder.create();
                alertDialog?.show();
            } else {
                builder.show();
            }
        }
    }

    public companion object {
        /**
         * lazy synchronizes the first read by default; get() exposes the same object to Java
         * callers as a static method.
         */
        public val instance: AlertDialogHelper by lazy { SingletonHolder.instance }

        @JvmStatic
        public fun get(): AlertDialogHelper {
            return instance
        }
    }

}
