/*
 * Shows the fragment's progress dialog unless it is already showing.
 */
package unnamed

fun showDownloadDialogTask(fragment: MapTicketFragment) {
    if (!fragment.getProgressDialog()!!.isShowing){
        fragment.getProgressDialog()!!.show()
    }
}
