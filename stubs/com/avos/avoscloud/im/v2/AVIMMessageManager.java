/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): where the default
 * message handler is registered.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
    static AVIMMessageHandler defaultHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }
}
