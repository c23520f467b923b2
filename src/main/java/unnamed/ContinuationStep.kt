package unnamed

/**
 * A step of a continuation chain, whose class names the module it came from.
 */
interface ContinuationStep
