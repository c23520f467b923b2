/*
 * Declares the contract for a list item that is indexed, reports selection, and exposes id, title
 * and details.
 */
package unnamed

interface SelectableItem {

    fun getDetails() : ItemType

    fun setIndex(index : Int)

    fun setCallbacks(onItemSelected : () -> Unit, onSelectionCleared : () -> Unit)

    fun getTitle() : String

    fun isSelected() : Boolean

    fun getId() : String
}
