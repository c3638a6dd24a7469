/*
 * Stand-in for the chat cloud's IM SDK (in-process, not the real service): the SDK's debug log,
 * written to Android's log.
 */
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
    public static final LogUtil log = new LogUtil();

    public void d(String text) {
        Log.d("avoscloud", text);
    }
}
