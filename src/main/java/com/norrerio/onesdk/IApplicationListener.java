/*
 * Hooks for following the host Application's attach, create, configuration-change and terminate
 * steps.
 */
package com.norrerio.onesdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {
    void onProxyAttachBaseContext(Application proxyApplication, Context base);

    void onProxyCreate(Application proxyApplication);

    void onProxyConfigurationChanged(Application proxyApplication, Configuration newConfig);

    void onTerminate(Application proxyApplication);
}
