/*
 * Holds one print layout as read by Gson, with each field tied to its JSON key; options defaults
 * to an empty map.
 */
package com.dradenia.model.networkapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PrintLayout {
    @SerializedName("couchDbId")
    @Expose
    var couchDbId: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("module")
    @Expose
    var module: String? = null

    @SerializedName("options")
    @Expose
    var options: HashMap<String, Any> = HashMap()
}
