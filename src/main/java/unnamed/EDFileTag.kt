package unnamed

/**
 * A tag offered by the file sort and filter dialog. id is the tag's place in the dialog's sorted
 * tag list; isChecked is its check box.
 */
class EDFileTag(var tag: String, var id: Int) {
    /**
     * Every tag starts unchecked.
     */
    var isChecked = false
}
