package unnamed

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * What the file list shows. Dates are the picker's "yyyy-MM-dd" texts and bound the day a file was
 * last modified, both days included; a file matches when it carries any of the chosen tags, was
 * last modified by lastModifier (when set) and is archived exactly when archived is set.
 */
class EDFileFilter : Cloneable {
    var tags: ArrayList<EDFileTag> = ArrayList()
    var archived: Boolean = false
    var lastModifier: String? = null
    var modificationDateBegin: String? = null
    var modificationDateEnd: String? = null
    var showAll: Boolean = false
    var showAllItems: ArrayList<String>? = ArrayList()
    var isSelected: Boolean = false
    var tagsChanged: Boolean = false

    /** The copy has its own tag list, so the dialog's edits leave the original as it was. */
    public override fun clone(): Any = (super.clone() as EDFileFilter).also { it.tags = ArrayList(tags) }

    /** Compares the tag ids as sets. */
    fun hasSameTags(newTags: List<EDFileTag>): Boolean = tags.map { it.id }.toSet() == newTags.map { it.id }.toSet()

    /** The archived choice is not compared on tablets, where the dialog does not show it. */
    fun isSameAs(other: EDFileFilter, isTablet: Boolean): Boolean =
        (isTablet || archived == other.archived) &&
            lastModifier == other.lastModifier &&
            modificationDateBegin == other.modificationDateBegin &&
            modificationDateEnd == other.modificationDateEnd &&
            hasSameTags(other.tags)

    fun matches(item: DocumentItem): Boolean {
        if (item.archived != archived) return false
        // Tags are matched by their tag text against the item's tags.
        if (tags.isNotEmpty() && tags.none { it.tag in item.tags }) return false
        if (lastModifier != null && lastModifier != item.author) return false
        // Formatted in the default time zone. Zero-padded yyyy-MM-dd texts sort as strings in day
        // order, so the string comparisons below compare days.
        val day = item.date?.let { SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(it) }
        // A file without a date fails any bound that is set.
        if (modificationDateBegin != null && (day == null || day < modificationDateBegin!!)) return false
        return modificationDateEnd == null || (day != null && day <= modificationDateEnd!!)
    }
}
