/*
 * Jackson type token that makes readValue produce a HashMap of string keys to values.
 */
package unnamed

import com.fasterxml.jackson.core.type.TypeReference

import java.util.HashMap

internal class PrintOptionsTypeRef

    : TypeReference<HashMap<String?, Any?>>() {
}
