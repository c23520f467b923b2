/*
 * Handles the user document fetched after an invalid-phone-number login. The response is
 * re-serialised with Gson and parsed with Jackson into a map. The MFA-not-verified dialog is shown
 * whenever userInfo is present and non-null, and also when the request fails. A missing userInfo,
 * or a parse or cast failure, shows nothing.
 */
package com.dradenia.login

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import java.util.HashMap
import retrofit.RetrofitError
import unnamed.AppContext
import unnamed.DialogHelper
import unnamed.DradeNiaApi

class ProfileResponseCallback : DradeNiaApi.ResultCallback {
    override fun onSuccess(`object`: Any?) {
        var error: Exception? = null
        try {
            // Re-serialising with Gson and parsing back with Jackson turns the response object
            // into a plain map.
            val json = Gson().toJson(`object`)
            val mapper = ObjectMapper()

            val responseMap = mapper.readValue<HashMap<String, Any>>(json, ProfileMapTypeReference())
            val isMfaEnabled = responseMap["mfaEnabled"]

            // Whether phoneNumberVerified is true, false or missing, the same dialog follows. A
            // non-Boolean value makes the cast throw, and the outer catch ends the method quietly.
            if (responseMap.containsKey("userInfo") && responseMap["userInfo"] != null) {
                val country: java.util.HashMap<String, Any> = responseMap["userInfo"] as HashMap<String, Any>
                if (country.containsKey("phoneNumberVerified")) {
                    val userVerifiedPhoneNumber = country["phoneNumberVerified"] as Boolean
                    if (!userVerifiedPhoneNumber) {
                        try {
                            // A NullPointerException from the dialog call is stored in error
                            // rather than thrown.
                            DialogHelper.getInstance().showMfaNotVerifiedDialog(AppContext.instance)
                        }catch (e : NullPointerException){
                            error = e
                        }
                    }else if(!userVerifiedPhoneNumber && isMfaEnabled == true){
                        try {
                            DialogHelper.getInstance().showMfaNotVerifiedDialog(AppContext.instance)
                        }catch (e : NullPointerException){
                            error = e
                        }
                    }else {
                        if (responseMap.containsKey("userInfo") && responseMap["userInfo"] != null) {
                            val countryData: java.util.HashMap<String, Any> = responseMap["userInfo"] as HashMap<String, Any>
                            if (countryData.containsKey("phoneNumber")) {
                                val phoneNumber = countryData["phoneNumber"] as String
                            }
                        }
                        try {
                            DialogHelper.getInstance().showMfaNotVerifiedDialog(AppContext.instance)
                        }catch (e : NullPointerException){
                            error = e
                        }
                    }
                }else{
                    try {
                        DialogHelper.getInstance().showMfaNotVerifiedDialog(AppContext.instance)
                    }catch (e : NullPointerException){
                        error = e
                    }
                }
            }

        } catch (e: Exception) {
            error = e
        }
    }

    /**
     * A failed request also shows the dialog, and its exception is not inspected.
     */
    override fun onFailure(e: RetrofitError?) {
        e?.message == ""

        try {
            DialogHelper.getInstance().showMfaNotVerifiedDialog(AppContext.instance)
        }catch (ex : NullPointerException){
        }
    }
}
