/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): receiver of a client's
 * connection changes, registered with AVIMClient.setClientEventHandler.
 */
package com.avos.avoscloud.im.v2;

public abstract class AVIMClientEventHandler {
    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);

    public abstract void onClientOffline(AVIMClient client, int code);
}
