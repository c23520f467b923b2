package unnamed

/**
 * Base of the string-function facade.
 */
open class StringsKtPart
