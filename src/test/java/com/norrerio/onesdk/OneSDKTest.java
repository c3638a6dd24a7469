/*
 * Checks the application-level SDK facade under Robolectric: the app runs as OneApplication,
 * starting the activity rebuilds the billing singleton and sets Unity's current activity, and
 * listeners named in manifest meta-data get application lifecycle calls. It also checks that
 * activity events reach each registered callback once even when an earlier one throws, that
 * results and actions are sent to Unity once per event although the target is registered twice,
 * and the helpers offered to plugins: meta-data lookups with defaults, temporary data and
 * main-thread posting. appEvents is static and is cleared before the lifecycle calls.
 */
package com.norrerio.onesdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OneSDKTest {
    /**
     * The SDK builds listeners from the class names in meta-data, so the test holds no instance
     * and they record into this shared static list.
     */
    static final List<String> appEvents = new ArrayList<>();

    public static class RecordingListener implements IApplicationListener {
        public void onProxyAttachBaseContext(Application app, Context base) { appEvents.add("attach"); }
        public void onProxyCreate(Application app) { appEvents.add("create"); }
        public void onProxyConfigurationChanged(Application app, Configuration c) { appEvents.add("config"); }
        public void onTerminate(Application app) { appEvents.add("terminate"); }
    }

    /**
     * Registered below under an interface name the SDK does not recognise, so its "ignored" event
     * would show only if it were wrongly created.
     */
    public static class IgnoredListener extends RecordingListener {
        public void onProxyCreate(Application app) { appEvents.add("ignored"); }
    }

    @Test
    public void appStartBuildsListenersAndPluginsFromMetaData() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof OneApplication);
        assertSame(app, OneSDK.getInstance().getApplication());

        GoogleIab before = GoogleIab.getInstance();
        Activity activity = Robolectric.buildActivity(OneSDKActivity.class).setup().get();
        // Activity setup replaces the billing singleton, so an instance fetched before it is
        // stale.
        assertNotSame(before, GoogleIab.getInstance());
        assertSame(activity, UnityPlayer.currentActivity);

        // The entries go into the package's live meta-data after startup, and the lifecycle calls
        // below must pick them up.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Key is the listener class and value the interface name; only IApplicationListener
        // entries are expected to become listeners.
        metaData.putString(RecordingListener.class.getName(), IApplicationListener.class.getName());
        metaData.putString(IgnoredListener.class.getName(), "com.norrerio.onesdk.IUnknown");
        appEvents.clear();
        OneSDK sdk = OneSDK.getInstance();
        sdk.onAppAttachBaseContext(app, app);
        // Two attach calls give two attach events, so repeated calls are not collapsed.
        sdk.onAppAttachBaseContext(app, app);
        sdk.onAppCreate(app);
        sdk.onAppConfigurationChanged(app, new Configuration());
        sdk.onTerminate(app);
        assertEquals(List.of("attach", "attach", "create", "config", "terminate"), appEvents);
    }

    static class RecordingCallback implements IActivityCallback {
        final List<String> events = new ArrayList<>();
        public void onCreate(Activity a, Bundle b) { events.add("create"); }
        public void onStart(Activity a) { events.add("start"); }
        public void onResume(Activity a) { events.add("resume"); }
        public void onPause(Activity a) { events.add("pause"); }
        public void onStop(Activity a) { events.add("stop"); }
        public void onRestart(Activity a) { events.add("restart"); }
        public void onDestroy(Activity a) { events.add("destroy"); }
        public void onNewIntent(Activity a, Intent i) { events.add("newIntent"); }
        public void onActivityResult(Activity a, int req, int res, Intent d) { events.add("result " + req); }
        public void onConfigurationChanged(Activity a, Configuration c) { events.add("config"); }
        public void onBackPressed(Activity a) { events.add("back"); }
        public void onRequestPermissionsResult(Activity a, int req, String[] p, int[] g) { events.add("permissions " + req); }
        public void dispatchTouchEvent(MotionEvent ev) { events.add("touch"); }
    }

    /**
     * Registered before the recording callback, so that callback sees create and start only if
     * dispatch continues past an exception.
     */
    static class FailingCallback extends RecordingCallback {
        @Override
        public void onCreate(Activity a, Bundle b) { throw new IllegalStateException("failing callback"); }
        @Override
        public void onStart(Activity a) { throw new IllegalStateException("failing callback"); }
    }

    @Test
    public void activityEventsReachEveryCallbackEvenAfterOneFails() {
        RecordingCallback callback = new RecordingCallback();
        OneSDK.getInstance().setActivityCallback(new FailingCallback());
        OneSDK.getInstance().setActivityCallback(callback);
        // Registering the same callback twice must not double its events: the expected list has
        // each event once.
        OneSDK.getInstance().setActivityCallback(callback);

        ActivityController<OneSDKActivity> controller = Robolectric.buildActivity(OneSDKActivity.class).setup();
        OneSDKActivity activity = controller.get();
        // The restart step yields restart, start and resume in the expected list, as the
        // controller drives the full restart sequence.
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("next"));
        controller.configurationChange(new Configuration());
        // These calls go straight to the activity rather than through the controller and must
        // still reach the callback.
        activity.onActivityResult(3, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(4, new String[0], new int[0]);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onBackPressed();
        controller.pause().stop().destroy();

        assertEquals(List.of("create", "start", "resume", "pause", "stop", "restart", "start", "resume",
                "newIntent", "config", "result 3", "permissions 4", "touch", "back",
                "pause", "stop", "destroy"), callback.events);
    }

    @Test
    public void resultsAndActionsReachUnityOnceEach() {
        MessageHandle.registerResultCallback("OneSDKManager", "OnResult", "OnCallback");
        // Registered twice, yet each message below must arrive only once.
        MessageHandle.registerResultCallback("OneSDKManager", "OnResult", "OnCallback");
        UnityPlayer.messages.clear();

        // Results go to OnResult as {i, result:{code, data}}; an error result carries its numeric
        // code, here -1018 with the product name.
        OneSDK.getInstance().onResult(7, new OneSDKResult(ErrorCode.ProductNotExistOrNotRequest, "gem"));
        OneSDK.getInstance().onResult(8, new OneSDKResult(List.of("a")));
        // Actions go to OnCallback as {action, params}, with the single argument wrapped in an
        // array.
        OneSDK.getInstance().videoAdReward("gold");
        OneSDK.getInstance().videoAdLoaded("reward");
        OneSDK.getInstance().logout("bye");

        List<String> sent = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) sent.add(m[0] + "." + m[1] + " " + m[2]);
        assertEquals(List.of(
                "OneSDKManager.OnResult {\"i\":7,\"result\":{\"code\":-1018,\"data\":\"gem\"}}",
                "OneSDKManager.OnResult {\"i\":8,\"result\":{\"code\":0,\"data\":[\"a\"]}}",
                "OneSDKManager.OnCallback {\"action\":\"VideoAdReward\",\"params\":[\"gold\"]}",
                "OneSDKManager.OnCallback {\"action\":\"VideoAdLoaded\",\"params\":[\"reward\"]}",
                "OneSDKManager.OnCallback {\"action\":\"Logout\",\"params\":[\"bye\"]}"), sent);
    }

    @Test
    public void publicCallsForPlugins() {
        OneSDK sdk = OneSDK.getInstance();
        // Meta-data maps the billing plugin class to its interface name; a missing key gives null
        // or the supplied default, and a string value that is not a number falls back to the int
        // default (3).
        assertEquals("com.norrerio.onesdk.IPay", sdk.getMetaDataValue("com.norrerio.onesdk.GoogleIab"));
        assertNull(sdk.getMetaDataValue("no.such.key"));
        assertEquals(5, sdk.getMetaDataValue("no.such.key", 5));
        assertEquals(3, sdk.getMetaDataValue("com.norrerio.onesdk.GoogleIab", 3));
        assertTrue(sdk.getMetaDataValue("no.such.key", true));

        sdk.setTempData("order", "42");
        // Empty values and empty or null keys are ignored, so "order" keeps 42 and "" stays unset.
        sdk.setTempData("order", "");
        sdk.setTempData("", "x");
        sdk.setTempData(null, "x");
        assertEquals("42", sdk.getTempData("order"));
        assertNull(sdk.getTempData(""));
        assertNull(sdk.getTempData("never"));

        List<String> ran = new ArrayList<>();
        // Even the immediate post runs only when the looper idles, and the delayed one only after
        // the clock has advanced 500 ms.
        sdk.runOnMainThread(() -> ran.add("now"));
        sdk.runOnMainThread(() -> ran.add("later"), 500);
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("now"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("now", "later"), ran);
    }
}
