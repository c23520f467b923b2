/*
 * Counts one finished download down; the last one closes the progress dialog and starts showing
 * the map.
 */
package unnamed

fun dismissDownloadDialogTask(fragment: MapTicketFragment) {
    fragment.setMarkerCounter(fragment.getMarkerCounter() - 1)
    if (fragment.getMarkerCounter() == 0) {
        fragment.getProgressDialog()!!.dismiss()
        fragment.startMapShowingTask()
    }
}
