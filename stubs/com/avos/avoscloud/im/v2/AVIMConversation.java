/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): a conversation as one
 * client sees it. Members and history live in the cloud and are shared by every client's view.
 * Sending sets the message's id, conversation, sender and time, keeps it unless transient, and
 * delivers it to the other members' open clients through the default message handler.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AVIMConversation {
    static final Map<String, AVIMConversation> cloud = new ConcurrentHashMap<>();

    private final AVIMClient client;
    private final String conversationId;
    private final Set<String> members;
    private final List<AVIMMessage> history;

    AVIMConversation(AVIMClient client, String conversationId, Set<String> members) {
        this(client, conversationId, members, new ArrayList<>());
    }

    private AVIMConversation(AVIMClient client, String conversationId, Set<String> members, List<AVIMMessage> history) {
        this.client = client;
        this.conversationId = conversationId;
        this.members = members;
        this.history = history;
    }

    AVIMConversation viewOf(AVIMClient other) {
        return new AVIMConversation(other, conversationId, members, history);
    }

    public String getConversationId() {
        return conversationId;
    }

    public void join(final AVIMConversationCallback callback) {
        final AVIMException e = client.check();
        if (e == null) {
            members.add(client.getClientId());
        }
        AVIMClient.post(() -> callback.done(e));
    }

    public void quit(final AVIMConversationCallback callback) {
        final AVIMException e = client.check();
        if (e == null) {
            members.remove(client.getClientId());
        }
        AVIMClient.post(() -> callback.done(e));
    }

    /**
     * A sender that is not a member gets code 4401.
     */
    public void sendMessage(final AVIMMessage message, AVIMMessageOption option, final AVIMConversationCallback callback) {
        AVIMException error = client.check();
        if (error == null && !members.contains(client.getClientId())) {
            error = new AVIMException(4401, client.getClientId() + " is not a member of " + conversationId);
        }
        if (error == null) {
            message.messageId = UUID.randomUUID().toString();
            message.conversationId = conversationId;
            message.from = client.getClientId();
            message.timestamp = System.currentTimeMillis();
            if (!option.isTransient) {
                history.add(message);
            }
            for (String member : members) {
                final AVIMClient to = AVIMClient.clients.get(member);
                final AVIMMessageHandler handler = AVIMMessageManager.defaultHandler;
                if (to != null && to != client && to.open && handler != null) {
                    AVIMClient.post(() -> handler.onMessage(message, viewOf(to), to));
                }
            }
        }
        final AVIMException e = error;
        AVIMClient.post(() -> callback.done(e));
    }

    /**
     * The newest limit kept messages, oldest first; none for a limit below 1.
     */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        final AVIMException e = client.check();
        int n = history.size();
        final List<AVIMMessage> found = e != null ? null
                : new ArrayList<>(history.subList(n - Math.max(0, Math.min(limit, n)), n));
        AVIMClient.post(() -> callback.done(found, e));
    }
}
