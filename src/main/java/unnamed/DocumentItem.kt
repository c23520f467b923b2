package unnamed

import java.util.Date
import org.json.JSONArray

/**
 * A library file as the file list and the search show it. name is the id of the file's current
 * version, which is also the base name of its downloaded copy (name.extension); urlArray holds the
 * file's history entries and pathArray its versions. The search reads the same values under its
 * own names (fileId, fileSize, createdAt, createdBy, ticketList, zoneList, version).
 */
class DocumentItem(
    var name: String?,
    var fileName: String?,
    var size: Long?,
    var date: Date?,
    var author: String?,
    var mimeType: String?,
    var urlArray: JSONArray?,
    var pathArray: JSONArray?,
    var projectId: String?,
    var fileUrl: String?,
    var tags: List<String> = emptyList(),
    var archived: Boolean = false,
) {
    var progress = 0
    var filePath: String? = null

    /** The title the name comparators order by (the property name is the version id). */
    fun name() = fileName
    fun size() = size
    fun date() = date

    /**
     * fileId and version both return name, so the search's file id and version id are always the
     * same value.
     */
    val fileId get() = name
    val version get() = name
    val fileSize get() = size
    val createdAt get() = date
    val createdBy get() = author
    /**
     * The search's ticketList and zoneList are the history entries and the versions, under other
     * names.
     */
    val ticketList get() = urlArray
    val zoneList get() = pathArray
}
