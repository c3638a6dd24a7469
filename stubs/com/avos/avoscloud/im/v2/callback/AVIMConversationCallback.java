/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): the callback of an
 * asynchronous call, run on the main looper.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
