/*
 * Gson-mapped reply of an OTP request, holding the phone number and a verify URL as strings set
 * from the phoneNumber and verifyUrl keys; each stays null when its key is absent.
 */
package com.dradenia.model.networkapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OtpApiResponse {




    @SerializedName("phoneNumber")
    @Expose
    public String phoneNumber;
    /**
     * Stored as the raw string from the reply; no URL parsing or checking happens here.
     */
    @SerializedName("verifyUrl")
    @Expose
    public String verifyUrl;


    /**
     *
     * @return
     * The phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     *
     * @return
     * The verifyUrl
     */
    public String getVerifyUrl() {
        return verifyUrl;
    }

    /**
     *
     * @param phoneNumber
     * The phoneNumber
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }



    /**
     *
     * @param verifyUrl
     * The verifyUrl
     */
    public void setVerifyUrl(String verifyUrl) {
        this.verifyUrl = verifyUrl;
    }



}
