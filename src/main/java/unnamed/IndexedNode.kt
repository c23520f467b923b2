/*
 * Describes a node with a mutable integer index and an optional link to a following segment.
 */
package unnamed

internal interface IndexedNode {
    var index: Int

    var next: Segment2<*>?
}
