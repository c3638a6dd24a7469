/*
 * The launcher activity: Unity's player activity, handing each of its lifecycle events to OneSDK,
 * which initializes the plug-ins on create and relays the events to the activity callbacks.
 */
package com.norrerio.onesdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayerActivity;

public class OneSDKActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every override below calls super first and OneSDK after, so OneSDK always sees an event
        // the base activity has already handled.
        super.onCreate(savedInstanceState);
        // setContext comes before onCreate, so OneSDK already holds this activity as its context
        // while it initializes.
        OneSDK.getInstance().setContext(this);
        OneSDK.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        OneSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        OneSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OneSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        OneSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        OneSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OneSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OneSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and data are passed on unchanged, so whoever started the
        // activity can match its request code.
        OneSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OneSDK.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OneSDK.getInstance().onBackPressed(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on unchanged, like activity results, after the base activity's own handling.
        OneSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Unlike the other overrides, OneSDK sees the touch before super dispatches it; any result
        // it gives is not used, and only super decides whether the event counts as handled.
        OneSDK.getInstance().dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
