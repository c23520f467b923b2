package unnamed

/**
 * A segment of a segmented queue, with its id.
 */
abstract class Segment2<S : Segment2<S>>(@JvmField val id: Long)
