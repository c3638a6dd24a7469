/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): a text message with
 * attributes.
 */
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.Map;

public class AVIMTextMessage extends AVIMMessage {
    private String text;
    private Map<String, Object> attrs;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
