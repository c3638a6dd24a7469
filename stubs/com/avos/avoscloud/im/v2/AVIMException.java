/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): an IM failure with the
 * cloud's error code.
 */
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {
    private final int code;

    public AVIMException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
