/*
 * Adds a mutable selection flag, initially false, to a SubGroup.
 */
package unnamed

open class SelectableSubGroup(
        subGroupId: String,
        subGroupName: String
) : SubGroup(subGroupId, subGroupName) {
            var isSelected: Boolean = false
        }
