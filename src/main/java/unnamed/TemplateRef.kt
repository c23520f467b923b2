package unnamed

/**
 * The audit template that the template view shows: the id of its document in the project database.
 */
class TemplateRef(val documentId: String)
