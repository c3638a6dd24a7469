/*
 * Application subclass that forwards its own lifecycle to the OneSDK singleton, each time after
 * the superclass call so the base Application has finished its own step first.
 */
package com.norrerio.onesdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class OneApplication extends Application{


    @Override
    public void onCreate() {
        super.onCreate();
        OneSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Android runs attachBaseContext before onCreate, so OneSDK receives the base context
        // before app creation.
        OneSDK.getInstance().onAppAttachBaseContext(this,base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OneSDK.getInstance().onAppConfigurationChanged(this,newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        OneSDK.getInstance().onTerminate(this);
    }

}
