/*
 * Gives Jackson the HashMap<String, Any> target type for the version response.
 */
package com.dradenia.login

import com.fasterxml.jackson.core.type.TypeReference
import java.util.HashMap

class VersionMapTypeReference : TypeReference<HashMap<String, Any>>()
