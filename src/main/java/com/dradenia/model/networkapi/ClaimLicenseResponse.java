/*
 * Gson-mapped holder for a license-claim reply: the JSON keys licenseId and userDb fill the two
 * public String fields, which the getters and setters read and write directly, and each stays null
 * when its key is absent.
 */
package com.dradenia.model.networkapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClaimLicenseResponse {

    @SerializedName("licenseId")
    @Expose
    public String licenseId;
    @SerializedName("userDb")
    @Expose
    public String userDb;

    public String getLicenseId() {
        return licenseId;
    }

    public String getUserDb() {
        return userDb;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public void setUserDb(String userDb) {
        this.userDb = userDb;
    }
}
