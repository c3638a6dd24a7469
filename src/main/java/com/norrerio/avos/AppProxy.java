package com.norrerio.avos;

import android.content.Context;
import android.content.res.Configuration;

import com.onesdk.IApplicationListener;
import com.onesdk.OneSDK;

/**
 * Application hook run by OneSDK; it initializes App with the application context before any
 * plugin use.
 */
public class AppProxy implements IApplicationListener {

    @Override
    public void onProxyCreate() {

        // Uses the application context, not an activity, so App does not hold on to a short-lived
        // screen.
        Context appContext = OneSDK.getInstance().getApplication().getApplicationContext();
        App.init(appContext);
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
