/*
 * Stand-in for Play Games sign-in (not the service): the SDK's start-up call, which here has
 * nothing to set up.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
