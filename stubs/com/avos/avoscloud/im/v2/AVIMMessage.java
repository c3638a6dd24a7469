/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): a message; the cloud
 * sets its id, conversation, sender and time when it is sent.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    String messageId;
    String conversationId;
    String from;
    long timestamp;

    public String getMessageId() {
        return messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
