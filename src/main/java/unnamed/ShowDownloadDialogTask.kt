package unnamed

/**
 * The isShowing check keeps concurrent downloads from showing the same dialog twice.
 */
fun showDownloadDialogTask(fragment: MapTicketFragment) {
    if (!fragment.progressDialog!!.isShowing){
        fragment.progressDialog!!.show()
    }
}
