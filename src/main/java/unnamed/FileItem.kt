package unnamed

/** A file group of the library with its files; expanded opens the row's download/remove bar. */
class FileItem(var groupId: String?, var groupName: String?, var files: ArrayList<DocumentItem>?) {
    /**
     * Nullable; rows start collapsed.
     */
    var expanded: Boolean? = false

    /** The local names of the group's files, <versionId>.<extension>, which LibraryGroupAdapter counts. */
    val list: List<String> get() = files.orEmpty().map { it.name + "." + ValueConverter.convert(it.fileName) }
}
