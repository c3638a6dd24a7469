/*
 * Receives free-form callback events and per-call results keyed by call index.
 */
package com.norrerio.onesdk;

public interface IOneSDKListener {


    void callback(String action, String ...extData);

    void onResult(int callIndex,OneSDKResult sdkResult);

}
