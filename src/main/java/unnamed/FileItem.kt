package unnamed

/** A file group of the library with its files; expanded opens the row's download/remove bar. */
class FileItem(var groupId: String?, var groupName: String?, var files: ArrayList<DocumentItem>?) {
    var expanded: Boolean? = false
}
