/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): options of a client's
 * open.
 */
package com.avos.avoscloud.im.v2;

public class AVIMClientOpenOption {
    /**
     * Without effect here: the process has one client per id, so there is no other session of
     * the same id to sign out.
     */
    public void setForceSingleLogin(boolean forceSingleLogin) {
    }
}
