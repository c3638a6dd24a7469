/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): options of a send; a
 * transient message is delivered but not kept in the history.
 */
package com.avos.avoscloud.im.v2;

public class AVIMMessageOption {
    boolean isTransient;

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }
}
