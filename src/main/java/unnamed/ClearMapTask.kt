/*
 * Restarts a loading progress dialog, ignoring any failure there, then empties the fragment's
 * marker ticket and marker view collections.
 */
package unnamed

fun clearMapTask(fragment: MapTicketFragment) {
    try {
        AlertDialogHelper.get().restartProgress(
            fragment.requireActivity(),
            "Drawing is Loading...")
    }catch (e:Exception){
    }
    fragment.markerTickets.clear();
    fragment.markerViews.clear();
}
