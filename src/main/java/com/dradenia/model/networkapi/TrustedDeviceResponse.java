package com.dradenia.model.networkapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the trusted-device check's answer; code "ACCEPTED" means the device is trusted.
 */
public class TrustedDeviceResponse {

    @SerializedName("code")
    @Expose
    public String code;

    public String getCode() {
        return code;
    }
}
