package unnamed

/**
 * A resource handed out by a HandleProvider.
 */
interface Resource
