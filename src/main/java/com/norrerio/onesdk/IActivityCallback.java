/*
 * Activity lifecycle, result, permission and input hooks that a plugin implements to follow its
 * host Activity, each receiving that Activity.
 */
package com.norrerio.onesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

public interface IActivityCallback {
    void onCreate(Activity instance, Bundle savedInstanceState);

    void onStart(Activity instance);

    void onResume(Activity instance);

    void onPause(Activity instance);

    void onStop(Activity instance);

    void onRestart(Activity instance);

    void onDestroy(Activity instance);

    void onNewIntent(Activity instance,Intent intent);

    void onActivityResult(Activity instance, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity instance, Configuration newConfig);

    void onBackPressed(Activity instance);

    void onRequestPermissionsResult(Activity instance,int requestCode, String[] permissions, int[] grantResults);

    /**
     * Unlike the other hooks, this one receives no Activity.
     */
    void dispatchTouchEvent(MotionEvent ev);
}
