package unnamed

import com.dradenia.model.audits.EDTemplateSubGroup

/** A child row under a group header: a map of a map group, or a template of a template group. */
class ChildItem(subGroup: SubGroup, details: ItemType) : MapItem2(subGroup, details) {
    /** A template row is checked while the template has open audits. */
    val checked: Boolean
        get() = (mapData as? EDTemplateSubGroup)?.checked ?: false

    /**
     * Throws NullPointerException when mapData is null, where checked answers false.
     */
    val value: Double
        get() = mapData!!.count
}
