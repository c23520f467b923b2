/*
 * Gson wrapper whose results key holds a list of PrintLayout; results stays null when absent.
 */
package com.dradenia.model.networkapi

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PrintLayoutApiResponse {
    @SerializedName("results")
    @Expose
    var results: List<PrintLayout>? = null
}
