package com.norrerio.avos;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Unity bridge of AVOSPlugin: Unity's current activity, the receiving game object set by init,
 * and the lazy singleton that Unity and the handlers call.
 */
public class AVOSPluginBase {
    protected static String MANAGER_NAME = "";

    private static AVOSPlugin _instance;

    public static synchronized AVOSPlugin instance() {
        if (_instance == null) {
            _instance = new AVOSPlugin();
        }
        return _instance;
    }

    public void init(String gameObjectName) {
        MANAGER_NAME = gameObjectName;
    }

    protected Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Null becomes "", since Unity messages always carry a string.
     */
    public void UnitySendMessage(String method, String text) {
        UnityPlayer.UnitySendMessage(MANAGER_NAME, method, text == null ? "" : text);
    }
}
