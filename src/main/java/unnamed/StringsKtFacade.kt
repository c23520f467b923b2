package unnamed

/**
 * Adds nothing to StringsKtPart; it is kept open so it can be subclassed.
 */
open class StringsKtFacade : StringsKtPart()
