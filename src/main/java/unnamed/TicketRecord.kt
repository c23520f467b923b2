/*
 * Turns one ticket stored as a Couchbase Lite document into fields a ticket screen can show, using
 * several loaders that each fill a different subset. loadFromDocument, loadFromQueryRow,
 * loadDetails and loadFromFields all read the lazily resolved document. loadFromDatabase opens the
 * ticket's own project database, records it in ownDatabase and reads the document directly.
 * Because heldDocument is resolved only once, ownDatabase affects it only if loadFromDatabase runs
 * before the first use of document. Most nested properties are cast without checks, so a missing
 * map makes a loader throw, and only loadFromDatabase catches and logs this.
 */
package unnamed

import com.couchbase.lite.Database
import com.couchbase.lite.Document
import com.couchbase.lite.QueryRow

/**
 * Fields inherited from BaseDocument, such as state, isArchived, title, ticketId, revision and
 * lastModified, are written by the loaders below alongside the ones declared here.
 */
class TicketRecord(documentID: String) : BaseDocument(documentID) {
    /**
     * Every loader sets this, from ticketId through IdUtils.shortId, except loadFromFields, which
     * derives it from its own argument.
     */
    var shortTicketId: String? = null
        private set
    var mapLink: String? = null
        private set
    var description: String? = null
    var responsibleEmail: String? = null
    var isSelected: Boolean = false

    /**
     * This is a non-null cast, so reading it throws when the document has no groupId. The same
     * holds for mapReference, unlike mapLink, which falls back to "".
     */
    val groupId: String
        get() = document.getProperty("groupId") as String

    val mapReference: String
        get() = document.getProperty("map") as String

    var dueDate = ""
    var informedEmails: MutableList<String> = ArrayList()

    /**
     * Each access reads the document again and passes the map through applyParticipants before
     * returning it, so nothing is cached between reads.
     */
    val participants: HashMap<String, HashMap<String, String>>
        get() {
            val participantsMap: HashMap<String, HashMap<String, String>> =
                document.getProperty("participants") as HashMap<String, HashMap<String, String>>
            applyParticipants(participantsMap)
            return participantsMap
        }
    private var consultedEmails: MutableList<String> = ArrayList()
    /**
     * Only loadFromDatabase fills this list. loadDetails collects consulted emails into the
     * private consultedEmails instead.
     */
    var consultedRecipients: MutableList<String> = ArrayList()
    /**
     * The location fields, attachments, audits and tags are assigned only by loadFromDatabase, and
     * they stay at their defaults after the other loaders.
     */
    var mapX = ""
        private set
    var mapY = ""
        private set
    var latitude = ""
        private set
    var longitude = ""
        private set
    var zoom = ""
        private set
    var attachments: List<String> = ArrayList()
        private set
    var audits: List<String> = ArrayList()
        private set
    var tags: List<String> = ArrayList()

    /** The ticket screen's names for the state and the archived flag. */
    var status: String?
        get() = state
        set(value) {
            state = value
        }
    val isArchivedTicket: Boolean
        get() = isArchived

    /** The time of the last save from the ticket screen. */
    var id: String? = null

    /** The database loadFromDatabase read the ticket from: its own project's. */
    private var ownDatabase: Database? = null

    /**
     * Resolved once, on first use, from the constructor's documentID, in the database
     * loadFromDatabase read (so a dashboard ticket needs no open project), else the open
     * project's. Every loader except loadFromDatabase reads this one document.
     */
    private val heldDocument by lazy { DatabaseManager.getInstance()
        .getExistingDocument(documentID, ownDatabase ?: DatabaseManager.getInstance().database) as Document? }
    /**
     * Reading this when heldDocument is null throws, so every loader except loadFromDocument
     * assumes the document exists.
     */
    private val document by lazy { heldDocument as Document }


    fun loadFromDocument(): Boolean {
        // This is the one loader that guards the lookup: it returns false and leaves all fields
        // untouched when no document was found.
        if (heldDocument != null) {
            val properties = document.properties
            mapLink =
                if (AppHelper.getInstance().hasValue(properties, "map")) document.getProperty("map")
                    .toString() else ""
            shortTicketId = IdUtils.shortId(ticketId!!, 6)
            isArchived = document.getProperty("archived") != null
            val state = document.getProperty("state") as HashMap<String, Any>
            this.state = "" + state["state"]


            return true
        }
        return false
    }

    fun loadFromQueryRow(queryRow: QueryRow, dueDate: String, lastModifiedDate: String) {
        // The row's key and value are positional lists. Key index 1 holds the archived flag, value
        // index 3 the state and value index 4 the responsible email. Title and description still
        // come from the stored document.
        val values = queryRow.key as List<*>
        val value = queryRow.value as List<*>
        isArchived = values[1] as Boolean
        shortTicketId = IdUtils.shortId(ticketId!!, 6)
        mapLink =
            if (AppHelper.getInstance().hasValue(document.properties, "map")) "" + document.getProperty("map")
                .toString() else ""
        state = value[3] as String
        // The date is passed through getRelativeTime here, whereas loadFromDatabase stores the raw
        // date string in lastModified.
        lastModified = AppUtils.getInstance().getRelativeTime(lastModifiedDate)
        val mapContent = document.getProperty("content") as HashMap<String, Any>
        title = mapContent["title"] as String
        description = if (mapContent["body"] != null) mapContent["body"] as String else ""
        this.dueDate = dueDate
        responsibleEmail = value[4] as String
        mapLink =
            if (AppHelper.getInstance().hasValue(document.properties, "map")) "" + document.getProperty("map")
                .toString() else ""
    }

    fun loadDetails() {
        isArchived = document.getProperty("archived") != null
        shortTicketId = IdUtils.shortId(ticketId!!, 6)
        mapLink =
            if (AppHelper.getInstance().hasValue(document.properties, "map")) "" + document.getProperty("map")
                .toString() else ""

        val state = document.getProperty("state") as HashMap<String, Any>
        this.state = "" + state["state"]

        // The dates map must exist. If creationDate is absent, "" + null stores the text "null".
        val dates = document.getProperty("dates") as HashMap<String, Any>
        val creationDate = "" + dates["creationDate"]
        this.creationDate = creationDate
        // When lastModifiedDate is missing, the creation date is used instead. For example,
        // {creationDate: X} gives lastModified computed from X.
        val lastModifiedDate =
            if (dates.containsKey("lastModifiedDate")) "" + dates["lastModifiedDate"] else creationDate
        lastModified = AppUtils.getInstance().getRelativeTime(lastModifiedDate)

        val content = document.getProperty("content") as HashMap<String, Any>
        title = content["title"] as String
        description = if (content["body"] != null) content["body"] as String else ""

        val plan = document.getProperty("plan") as HashMap<String, Any>
        // The plan map itself must exist. Only dueDate inside it is optional and becomes "" when
        // absent.
        dueDate = if (plan.containsKey("dueDate")) "" + plan["dueDate"] else ""

        val author: MutableMap<String, Any>? =
            if (content.containsKey("author")) content["author"] as MutableMap<String, Any> else null
        if (author != null && AppHelper.getInstance().hasValue(author, "email")) {
            "" + author["email"]
        }

        val participantMap = document.getProperty("participants") as HashMap<String, Any>

        val res: MutableMap<String, Any>? =
            if (participantMap.containsKey("responsible")) participantMap["responsible"] as MutableMap<String, Any> else null
        // The email stays empty both when no responsible entry exists and when that entry has no
        // email.
        responsibleEmail = when (res) {
            null -> ""
            else -> {
                if (AppHelper.getInstance().hasValue(res, "email")) {
                    "" + res["email"]
                } else ""
            }
        }

        val consultedList: List<HashMap<String, Any>>? =
            if (participantMap.containsKey("consulted")) participantMap["consulted"] as List<HashMap<String, Any>> else null

        // Entries without an email are skipped. The lists are never cleared, so calling
        // loadDetails twice appends every email a second time.
        if (consultedList != null) {
            for (i in consultedList) {
                if (AppHelper.getInstance().hasValue(i, "email")) {
                    consultedEmails.add("" + i["email"])
                    "" + (if (AppHelper.getInstance().hasValue(i, "email")) i["email"] else "")
                }
            }
        }

        val informedList = if (participantMap.containsKey("informed")) {

            participantMap["informed"] as List<HashMap<String, Any>>
        } else null
        if (informedList != null) {
            for (i in informedList) {
                if (AppHelper.getInstance().hasValue(i, "email")) {
                    informedEmails.add("" + i["email"])
                    "" + if (AppHelper.getInstance().hasValue(i, "email")) i["email"] else ""
                }
            }
        }
    }


    /**
     * Title, description and responsible email are taken from the caller, while archived, state,
     * dates and due date are still read from the stored document.
     */
    fun loadFromFields(
        reversedTicketId: String,
        title: String,
        description: String,
        responsibleEmail: String
    ) {
        isArchived = document.getProperty("archived") != null
        // The caller passes the id reversed, so "fed321" becomes "123def" and then "123DEF".
        shortTicketId = reversedTicketId.reversed().toUpperCase()
        mapLink =
            if (AppHelper.getInstance().hasValue(document.properties, "map")) "" + document.getProperty("map")
                .toString() else ""

        val state = document.getProperty("state") as HashMap<String, Any>
        this.state = "" + state["state"]

        val dates = document.getProperty("dates") as HashMap<String, Any>
        val creationDate = "" + dates["creationDate"]
        val lastModifiedDate =
            if (dates.containsKey("lastModifiedDate")) "" + dates["lastModifiedDate"] else creationDate
        lastModified = AppUtils.getInstance().getRelativeTime(lastModifiedDate)
        this.title = title
        this.description = description

        val plan = document.getProperty("plan") as HashMap<String, Any>
        dueDate = if (plan.containsKey("dueDate")) "" + plan["dueDate"] else ""

        this.responsibleEmail = responsibleEmail

    }

    fun loadFromDatabase(ticketDocumentId: String, databaseId: String) {
        // Any exception inside this block is logged and swallowed. Fields assigned before the
        // failing step keep their new values, and later ones keep their previous values.
        try {
            // If the helper has no open database, the method returns before setting ownDatabase or
            // any field.
            val database = AppConfig.getInstance().getDatabaseHelper(databaseId)
                .getDatabase() ?: return
            ownDatabase = database
            val document1 = database.getDocument(ticketDocumentId)
            // The revision is stored as text, so a document without _rev yields "null".
            revision = (document1.getProperty("_rev")).toString()
        
            isArchived = document1.getProperty("archived") != null
            shortTicketId = IdUtils.shortId(ticketId!!, 6)
            mapLink =
                if (AppHelper.getInstance().hasValue(
                        document1.properties,
                        "map"
                    )
                ) "" + document1.getProperty("map")
                    .toString() else ""
        
            val state = document1.getProperty("state") as HashMap<String, Any>
            this.state = "" + state["state"]
        
            val dates = document1.getProperty("dates") as HashMap<String, Any>
            val creationDate = "" + dates["creationDate"]
            this.creationDate = creationDate
            val lastModifiedDate =
                if (dates.containsKey("lastModifiedDate")) "" + dates["lastModifiedDate"] else creationDate
            lastModified = lastModifiedDate
            // A missing or null content map, or a missing title or body inside it, all give empty
            // strings rather than an exception.
            if (document1.properties.containsKey("content")&&document1.properties["content"]!=null) {
                val content = document1.getProperty("content") as HashMap<String, Any>
                if(content.containsKey("title")&&content["title"]!=null) {
                    title = content["title"] as String
                }else {
                      title = ""
                }
                 if(content.containsKey("body")&&content["body"]!=null) {
                    description =
                        if (content["body"] != null) content["body"] as String else ""
                }else {
                    description =""
                }
            } else {
                title = ""
                description = ""
            }
            val plan = document1.getProperty("plan") as HashMap<String, Any>
            dueDate = if (plan.containsKey("dueDate")) "" + plan["dueDate"] else ""
        
            val participantMap = document1.getProperty("participants") as HashMap<String, Any>
        
        
            val res: MutableMap<String, Any>? =
                if (participantMap.containsKey("responsible")) participantMap["responsible"] as MutableMap<String, Any> else null
            responsibleEmail = when (res) {
                null -> ""
                else -> {
                    if (AppHelper.getInstance().hasValue(res, "email")) {
                        "" + res["email"]
                    } else ""
                }
            }
        
            val consultedList: List<HashMap<String, Any>>? =
                if (participantMap.containsKey("consulted")) participantMap["consulted"] as List<HashMap<String, Any>> else null
        
            if (consultedList != null) {
                for (i in consultedList) {
                    if (AppHelper.getInstance().hasValue(i, "email")) {
                        consultedRecipients.add("" + i["email"])
                    }
                }
            }
        
            val informedList = if (participantMap.containsKey("informed")) {
        
                participantMap["informed"] as List<HashMap<String, Any>>
            } else null
            if (informedList != null) {
                for (i in informedList) {
                    if (AppHelper.getInstance().hasValue(i, "email")) {
                        informedEmails.add("" + i["email"])
                    }
                }
            }
        
            // Attachments, location and tags are read from the current revision. A content map
            // without attachments makes the cast fail, which skips audits, location and tags.
            val content = document1.currentRevision.getProperty("content") as HashMap<String, Any>
            attachments = content["attachments"] as ArrayList<String>
        
            if (document1.properties.containsKey("audits")&&document1.properties["audits"]!=null) {
                audits = document1.properties["audits"] as ArrayList<String>
            }
            // Each coordinate is stringified with "" + value, so a location without zoom sets zoom
            // to the text "null" rather than "".
            val location = document1.currentRevision.getProperty("location") as HashMap<String, Any>
            latitude = "" + location["latitude"]
            longitude = "" + location["longitude"]
            mapX = "" + location["x"]
            mapY = "" + location["y"]
            zoom = "" + location["zoom"]
        
            // The key is checked on properties, but the value is read from the current revision,
            // and a null value there makes the cast throw into the catch below.
            if (document1.properties.containsKey("tags")) {
                tags = document1.currentRevision.getProperty("tags") as ArrayList<String>
        
            }
        } catch (e: Exception) {
            DialogHelper.getInstance().logMessage("configuring exception :" + e.message)
        }

    }

    // Currently a no-op.
    fun applyParticipants(inParticipants: HashMap<String, HashMap<String, String>>?) {
    }


}
