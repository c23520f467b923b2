package unnamed

import com.dradenia.projectdetail.edlibrary.AscendingDateComparator
import com.dradenia.projectdetail.edlibrary.AscendingNameComparator
import com.dradenia.projectdetail.edlibrary.AscendingSizeComparator
import com.dradenia.projectdetail.edlibrary.DescendingDateComparator
import com.dradenia.projectdetail.edlibrary.DescendingNameComparator
import com.dradenia.projectdetail.edlibrary.DescendingSizeComparator

/**
 * The file list's order: sortBy is "lastModifiedDate", "creationDate", "title" or "size". Files
 * carry one date, so both date orders sort by it.
 */
class EDFileSort(var descending: Boolean, var sortBy: String) : Cloneable {

    /**
     * A shallow copy is enough: both fields are a Boolean and a String, so the clone's order can
     * change without touching this one.
     */
    public override fun clone(): Any = super.clone()

    fun isSameAs(other: EDFileSort): Boolean = descending == other.descending && sortBy == other.sortBy

    /**
     * Any sortBy other than "title" or "size" sorts by date, including unknown keys.
     */
    fun comparator(): Comparator<DocumentItem> = when (sortBy) {
        "title" -> if (descending) DescendingNameComparator() else AscendingNameComparator()
        "size" -> if (descending) DescendingSizeComparator() else AscendingSizeComparator()
        else -> if (descending) DescendingDateComparator() else AscendingDateComparator()
    }
}
