package unnamed

import com.couchbase.lite.Database
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/** The groups fetchFileGroups read last, by id. */
private val fileGroups = LinkedHashMap<String, FileItem>()

/**
 * The library's file groups of the current project, each with its files, read from the project
 * database's IB.EdBundle.Document.File documents (group id and name, versions, history, tags, the
 * last modifier in content). Also registers the view files_MapsTagsInDatabase, which
 * FileSortFilterDialog reads the tags from.
 */
fun DocumentRepository.fetchFileGroups(projectId: String, live: Boolean, callback: DocumentRepository.QueryCallback) {
    try {
        val database: Database = AppConfig.getInstance().getCurrentProject().getDatabase()
        // The "1" is the map's version; changing the map function without changing this string
        // leaves the old index in use.
        database.getView("files_MapsTagsInDatabase").setMap({ doc, emitter ->
            if (doc["type"] == "IB.EdBundle.Document.File") (doc["tags"] as? List<*>)?.forEach { emitter.emit(it, null) }
        }, "1")
        val view = database.getView("library_files")
        // Rows are keyed by fileGroupID, so all files of one group share a key.
        view.setMap({ doc, emitter -> if (doc["type"] == "IB.EdBundle.Document.File") emitter.emit(doc["fileGroupID"], null) }, "1")
        val rows = view.createQuery().run()
        // Cleared before filling so getGroupFiles never mixes groups from an earlier project or
        // read.
        fileGroups.clear()
        while (rows.hasNext()) {
            val doc = JSONObject(rows.next().getDocument().getProperties())
            // LinkedHashMap keeps groups in the order their first row arrives.
            val group = fileGroups.getOrPut(doc.getString("fileGroupID")) {
                FileItem(doc.getString("fileGroupID"), doc.optString("fileGroupName"), ArrayList())
            }
            // The list was created empty with the group above, so each file of the group is
            // appended to it.
            group.files!!.add(toDocumentItem(doc, projectId))
        }
        callback.onSuccess(ArrayList(fileGroups.values))
    } catch (e: Exception) {
        // Any missing required field, bad date or empty versions array fails the whole read; a
        // null message is sent as "null".
        callback.onError(e.message.toString())
    }
}

/** The group as one entry whose list holds its files' local names, <versionId>.<extension>. */
fun DocumentRepository.getGroupFiles(groupId: String): ArrayList<FileItem> =
    ArrayList(listOfNotNull(fileGroups[groupId]))

private fun toDocumentItem(doc: JSONObject, projectId: String): DocumentItem {
    val versions = doc.getJSONArray("versions")
    // The last entry of versions is taken as the current one; an empty array throws here.
    val current = versions.getJSONObject(versions.length() - 1)
    // A new format per call; SimpleDateFormat is not safe to share across threads.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
    // The trailing 'Z' is a literal, so the zone must be set to UTC here to read the time
    // correctly.
    format.timeZone = TimeZone.getTimeZone("UTC")
    // Missing tags become an empty list, not null.
    val tags = doc.optJSONArray("tags") ?: JSONArray()
    return DocumentItem(current.getString("id"), doc.getString("name"), current.getLong("size"),
        format.parse(doc.getString("lastModified")), doc.optJSONObject("content")?.optString("lastModifier"), doc.optString("mimeType"),
        doc.optJSONArray("history") ?: JSONArray(), versions, projectId, doc.getString("_id"),
        (0 until tags.length()).map { tags.getString(it) }, doc.optBoolean("archived"))
}
