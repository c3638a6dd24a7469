/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): receiver of the
 * messages that reach a client, registered with AVIMMessageManager.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessageHandler {
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }

    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
