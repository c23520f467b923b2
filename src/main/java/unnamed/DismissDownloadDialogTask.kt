package unnamed

fun dismissDownloadDialogTask(fragment: MapTicketFragment) {
    // Each finished download lowers the counter; only the last one dismisses the dialog and starts
    // map showing.
    fragment.markerCounter--
    if (fragment.markerCounter == 0) {
        fragment.progressDialog!!.dismiss()
        MapTicketFragment.startMapShowingTaskStatic(fragment)
    }
}
