/*
 * Gson-mapped outcome of one SDK call: a code, 0 on success or one of the ErrorCode values, and
 * the data that goes with it (the answer, or the reason of a failure).
 */
package com.norrerio.onesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OneSDKResult {
    @SerializedName(value = "code")
    @Expose
    private int code;

    @SerializedName(value = "data")
    @Expose
    private Object data;

    public OneSDKResult(Object data) {
        this(0, data);
    }

    public OneSDKResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    @Override
    public String toString() {
        return SDKTools.toJson(this);
    }
}
