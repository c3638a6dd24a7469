/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): a client per id, the
 * same object for the same id. open and close change the client's state at once; their callbacks,
 * and every other outcome of this stand-in, arrive later on the main looper. Connection rule: the
 * registered client event handler hears onConnectionResume when a closed client opens and
 * onConnectionPaused when an open client closes. A closed client's calls to the cloud fail with
 * code 124 (no connection: the request times out).
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AVIMClient {
    static final Map<String, AVIMClient> clients = new ConcurrentHashMap<>();
    private static AVIMClientEventHandler eventHandler;

    private final String clientId;
    boolean open;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        return clients.computeIfAbsent(clientId, AVIMClient::new);
    }

    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        eventHandler = handler;
    }

    public String getClientId() {
        return clientId;
    }

    public void open(AVIMClientOpenOption option, final AVIMClientCallback callback) {
        boolean changed = !open;
        open = true;
        post(() -> callback.done(this, null));
        if (changed && eventHandler != null) {
            post(() -> eventHandler.onConnectionResume(this));
        }
    }

    public void close(final AVIMClientCallback callback) {
        boolean changed = open;
        open = false;
        if (callback != null) {
            post(() -> callback.done(this, null));
        }
        if (changed && eventHandler != null) {
            post(() -> eventHandler.onConnectionPaused(this));
        }
    }

    /**
     * The new conversation holds this client and the given members; name and attributes are not
     * kept.
     */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        final AVIMException e = check();
        AVIMConversation conv = null;
        if (e == null) {
            Set<String> all = new LinkedHashSet<>(members);
            all.add(clientId);
            conv = new AVIMConversation(this, UUID.randomUUID().toString(), all);
            AVIMConversation.cloud.put(conv.getConversationId(), conv);
        }
        final AVIMConversation created = conv;
        post(() -> callback.done(created, e));
    }

    /**
     * Null for an id that the cloud does not know.
     */
    public AVIMConversation getConversation(String conversationId) {
        AVIMConversation conv = AVIMConversation.cloud.get(conversationId);
        return conv == null ? null : conv.viewOf(this);
    }

    AVIMException check() {
        return open ? null : new AVIMException(124, "client " + clientId + " is not open");
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
