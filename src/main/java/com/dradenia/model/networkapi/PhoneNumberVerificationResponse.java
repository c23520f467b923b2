/*
 * Gson-mapped reply of a phone-number check, exposing one phoneNumberVerified flag through a
 * getter and setter.
 */
package com.dradenia.model.networkapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneNumberVerificationResponse {

    /**
     * Boxed Boolean with three states: true, false, or null when the key is missing, so test it
     * with Boolean.TRUE.equals rather than unboxing it.
     */
    @SerializedName("phoneNumberVerified")
    @Expose
    public Boolean phoneNumberVerified;

    /**
     *
     * @return
     * The phoneNumberVerified
     */
    public Boolean getPhoneNumberVerified() {
        return phoneNumberVerified;
    }

    /**
     *
     * @param phoneNumberVerified
     * The phoneNumberVerified
     */
    public void setPhoneNumberVerified(Boolean phoneNumberVerified) {
        this.phoneNumberVerified = phoneNumberVerified;
    }

}
