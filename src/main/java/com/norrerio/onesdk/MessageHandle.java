/*
 * Sends SDK results and events to Unity through UnitySendMessage, using a single registered
 * game-object binding. Per-call results go to the binding's function name, and free-form callbacks
 * go to its callback name, both as JSON strings. Until registerResultCallback runs, every send is
 * silently dropped.
 */
package com.norrerio.onesdk;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class MessageHandle {
  /**
   * Registering again replaces this binding, so only the last registered game object receives
   * messages.
   */
  private static CallbackBinding callbackBinding;
  /**
   * Registered on OneSDK by registerResultCallback, so every result and action reaches Unity.
   */
  private static final IOneSDKListener sdkListener = new IOneSDKListener() {
    @Override
    public void callback(String action, String... extData) { callBack(action, extData); }

    @Override
    public void onResult(int callIndex, OneSDKResult sdkResult) { resultCallBack(callIndex, sdkResult); }
  };
  public static void registerResultCallback(String gameObjectName, String funName, String callbackName) {
    callbackBinding = new CallbackBinding(gameObjectName, funName, callbackName);
    OneSDK.getInstance().setSDKListener(sdkListener);
  }

  /**
   * Wraps the call index and result in a CallbackResult so the Unity side can match the answer to
   * its request.
   */
  static void resultCallBack(int callIndex, OneSDKResult result)
  {
    if(callbackBinding != null)
    {
      String retString = SDKTools.toJson(new CallbackResult(callIndex,result));
      Log.d("OneSDK", "resultCallBack: " + retString + " " + callbackBinding.getGameObjectName() + " " + callbackBinding.getGameObjectName());
      UnityPlayer.UnitySendMessage(callbackBinding.getGameObjectName(), callbackBinding.getResultFunctionName(), retString);
    }
  }

  static void callBack(OneSDKCallback callback)
  {
    if(callbackBinding != null)
    {
      String retString = SDKTools.toJson(callback);
      Log.d("OneSDK", "callBack: " + retString );
      UnityPlayer.UnitySendMessage(callbackBinding.getGameObjectName(), callbackBinding.getCallbackName(), retString);
    }
  }

  /**
   * Builds the OneSDKCallback from a type and extra strings, then sends it like the overload
   * above.
   */
  static void callBack(String callbackType,String ...extData)
  {
    if(callbackBinding != null)
    {
      String retString = SDKTools.toJson(new OneSDKCallback(callbackType,extData));
      Log.d("OneSDK", "callBack: " + retString );
      UnityPlayer.UnitySendMessage(callbackBinding.getGameObjectName(), callbackBinding.getCallbackName(), retString);
    }
  }
}
