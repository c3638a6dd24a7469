/*
 * Hooks into the application lifecycle through IApplicationListener; only creation does work,
 * passing the application context of the OneSDK singleton to App.init, and the other callbacks are
 * empty.
 */
package com.norrerio.avos;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.norrerio.onesdk.IApplicationListener;
import com.norrerio.onesdk.OneSDK;

public class AppProxy implements IApplicationListener {

    @Override
    public void onProxyCreate(Application proxyApplication) {

        Context appContext = OneSDK.getInstance().getApplication().getApplicationContext();
        App.init(appContext);
    }

    @Override
    public void onProxyAttachBaseContext(Application proxyApplication, Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Application proxyApplication, Configuration newConfig) {

    }

    @Override
    public void onTerminate(Application proxyApplication) {

    }
}
