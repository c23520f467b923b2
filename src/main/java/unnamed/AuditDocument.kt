package unnamed

import android.content.Context
import com.couchbase.lite.Document
import com.couchbase.lite.QueryRow

/** One audit of the open project, read from its document for the audit list. */
class AuditDocument(documentID: String) : BaseDocument(documentID) {
    val id: String? = documentID
    var name: String? = null
    var status: String? = null
    var responsibleEmail: String? = null
    var signerName: String? = null
    var dueDate = ""
    var completionDate = ""
    /** The names of the maps the audit uses. */
    var prefix = ""
    /** Percent of the questions answered. */
    var progress = 0
    val displayId: String
        get() = IdUtils.shortId(documentId, 6)

    private val document: Document?
        get() = DatabaseManager.getInstance().getExistingDocument(documentId, DatabaseManager.getInstance().database)

    /** The audit read afresh from its document, with its template and template group. */
    val auditInfo: AuditDocument
        get() = apply { refresh() }
    val templateId: String
        get() = document?.getProperty("template") as String? ?: ""
    val groupId: String
        get() = document?.getProperty("groupId") as String? ?: ""

    /** The row gives the archived flag (key[1]), status (value[3]) and responsible (value[4]); the rest comes from the document. */
    fun loadFromQueryRow(row: QueryRow) {
        refresh()
        isArchived = (row.key as List<*>)[1] as Boolean
        status = (row.value as List<*>)[3] as String?
        responsibleEmail = (row.value as List<*>)[4] as String?
    }

    @Suppress("UNCHECKED_CAST")
    fun refresh() {
        val props = document?.properties ?: return
        name = props["name"]?.toString()
        status = props["status"]?.toString()
        isArchived = props["archived"] != null
        val dates = props["dates"] as? Map<String, Any?> ?: emptyMap()
        dueDate = dates["dueDate"]?.toString() ?: ""
        completionDate = dates["completionDate"]?.toString() ?: ""
        creationDate = dates["creationDate"]?.toString()
        lastModified = AppUtils.getInstance().getRelativeTime("" + (dates["lastModifiedDate"] ?: creationDate))
        responsibleEmail = ((props["participants"] as? Map<String, Any?>)?.get("responsible") as? Map<String, Any?>)?.get("email")?.toString()
        signerName = ((props["signature"] as? List<Map<String, Any?>>)?.firstOrNull())?.get("name")?.toString()
        prefix = (props["maps"] as? List<Map<String, Any?>>)?.mapNotNull { it["mapname"]?.toString() }?.joinToString(", ") ?: ""
        val questions = (props["questions"] as? List<Map<String, Any?>>)?.flatMap { it["questions"] as? List<Map<String, Any?>> ?: emptyList() } ?: emptyList()
        progress = if (questions.isEmpty()) 0 else questions.count { isAnswered(it) } * 100 / questions.size
    }

    /** Archives the audit (the time it was archived) or takes it out of the archive again. */
    fun toggleArchive(context: Context) {
        val doc = document ?: return
        val props = HashMap(doc.properties)
        props["archived"] = if (props["archived"] == null) AppUtils.getInstance().utcTimestamp else null
        doc.putProperties(props)
        isArchived = props["archived"] != null
    }

    companion object {
        /** A question counts as answered when its answer is set and not blank (a choice list: not empty). */
        fun isAnswered(question: Map<String, Any?>): Boolean = when (val answer = question["answer"]) {
            null -> false
            is Collection<*> -> answer.isNotEmpty()
            else -> answer.toString().isNotBlank()
        }
    }
}
