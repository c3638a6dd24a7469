/*
 * Immutable holder of three names, a game object, a result function and a callback, set once in
 * the constructor and read back through getters.
 */
package com.norrerio.onesdk;

public class CallbackBinding {
    private final String gameObjectName;
    private final String resultFunctionName;
    private final String callbackName;

    public CallbackBinding(String gameObjectName, String resultFunctionName, String callbackName) {
        this.gameObjectName = gameObjectName;
        this.resultFunctionName = resultFunctionName;
        this.callbackName = callbackName;
    }

    public String getGameObjectName() {
        return gameObjectName;
    }

    public String getResultFunctionName() {
        return resultFunctionName;
    }

    public String getCallbackName() {
        return callbackName;
    }
}
