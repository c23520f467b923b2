/*
 * Gson-mapped reply of an email call, carrying the mfaEnabled, msg, code and source keys in public
 * fields with plain accessors.
 */
package com.dradenia.model.networkapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailApiResponse {


    /**
     * Boxed Boolean, so it stays null when the reply lacks mfaEnabled; unboxing it needs a null
     * check first.
     */
    @SerializedName("mfaEnabled")
    @Expose
    public Boolean mfaEnabled;
    @SerializedName("msg")
    @Expose
    public String msg;
    /**
     * Held as text; a reply without a code key leaves it null.
     */
    @SerializedName("code")
    @Expose
    public String code;
    @SerializedName("source")
    @Expose
    public String source;

    public String getCode() {
        return code;
    }

    public Boolean getMfaEnabled() {
        return mfaEnabled;
    }

    public String getMsg() {
        return msg;
    }

    /**
     *
     * @return
     * The source
     */
    public String getSource() {
        return source;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMfaEnabled(Boolean mfaEnabled) {
        this.mfaEnabled = mfaEnabled;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSource(String source) {
        this.source = source;
    }


}
