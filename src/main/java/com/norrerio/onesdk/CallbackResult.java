/*
 * Gson-mapped pair of a call index, serialized under key "i", and an OneSDKResult under key
 * "result", both fixed at construction.
 */
package com.norrerio.onesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallbackResult {
    @SerializedName(value = "i")
    @Expose
    private int callIndex;

    @SerializedName(value = "result")
    @Expose
    private OneSDKResult result;

    public CallbackResult(int callIndex, OneSDKResult result) {
        this.callIndex = callIndex;
        this.result = result;
    }
}
