package com.norrerio.avos;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.norrerio.avos.handler.ClientEventHandler;
import com.norrerio.avos.handler.MessageHandler;

/**
 * Chat set-up at app start: keeps the application context and registers the handlers through
 * which the IM SDK reaches the plugin (incoming messages and connection changes).
 */
public class App {
    private static Context context;

    public static void init(Context context) {
        App.context = context;
        AVIMMessageManager.registerDefaultMessageHandler(new MessageHandler());
        AVIMClient.setClientEventHandler(ClientEventHandler.getInstance());
    }
}
