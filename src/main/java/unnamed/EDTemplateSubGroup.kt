package unnamed

/**
 * A template of a template group in the audit left panel: its id and name, the number of audits
 * made from it, and whether it is ticked.
 */
class EDTemplateSubGroup(val id: String, val name: String) {
    var value: Double = 0.0
    var checked: Boolean = false
}
