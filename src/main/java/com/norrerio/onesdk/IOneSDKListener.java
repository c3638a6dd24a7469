/*
 * Receives free-form callback events and per-call results keyed by call index.
 */
package com.norrerio.onesdk;

public interface IOneSDKListener {


    void callback(String callbackResult, String ...extData);

    void onResult(int callIndex,OneSDKResult sdkResult);

}
