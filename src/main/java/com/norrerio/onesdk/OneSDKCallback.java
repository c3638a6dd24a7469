/*
 * Gson-serializable record of an action name and its string parameters, mirroring OneSDK.callback,
 * with the fields written as the JSON keys action and params.
 */
package com.norrerio.onesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OneSDKCallback {
    @SerializedName(value = "action")
    @Expose
    private String action;
    @SerializedName(value = "params")
    @Expose
    private String[] params;

    public OneSDKCallback(String action, String... params) {
        this.action = action;
        this.params = params;
    }
}
