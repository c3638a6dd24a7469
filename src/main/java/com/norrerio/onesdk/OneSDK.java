/*
 * Process-wide singleton that relays application and activity lifecycle events to pluggable
 * listeners and passes SDK results and actions back to registered IOneSDKListener instances.
 * onAppAttachBaseContext has to run first, because it loads the manifest metadata, passes that
 * metadata to PluginFactory and builds the application listeners from it. onAppCreate and the
 * later application events only notify the listeners built there. Activity events go to callbacks
 * registered through setActivityCallback, and onCreate initializes plugins before those callbacks
 * run. The first Activity set, the metadata and a small string map are shared state that any
 * caller can read.
 */
package com.norrerio.onesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OneSDK {
    public final static String TAG = "OneSDK";
    /**
     * Scratch string store; setTempData refuses empty keys and values, so an entry that is present
     * is never empty.
     */
    Map<String, String> tempData = new HashMap<String, String>();
    private Application application;
    /**
     * Set at most once by setContext; the first non-null Activity stays for the life of the
     * process.
     */
    private Activity context;

    /**
     * Null until onAppAttachBaseContext runs; while it is null, every getMetaDataValue overload
     * falls back to null or the given default.
     */
    private Bundle metaData;
    /**
     * Bound to the main looper when the singleton is built, so runnables posted from any thread
     * run on the UI thread.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives onResult and callback in registration order; it never holds null or a duplicate by
     * equals.
     */
    private final List<IOneSDKListener> listeners = new ArrayList<>();
    private final List<IActivityCallback> activityCallbacks = new ArrayList<>(1);
    /**
     * Rebuilt from metadata on each onAppAttachBaseContext, so listeners are created by reflection
     * and never registered by hand.
     */
    private final List<IApplicationListener> applicationListeners = new ArrayList<>(2);

    /**
     * Private so the only instance is the one Holder creates.
     */
    private OneSDK() {

    }

    /**
     * The holder idiom defers creation until the first call, and JVM class initialization makes
     * that creation happen exactly once across threads.
     */
    public static OneSDK getInstance() {
        return Holder.INSTANCE;
    }

    public void setContext(Activity context) {
        // Later calls are ignored even with a different Activity, and passing null while the field
        // is unset leaves it unset.
        if (this.context == null) {
            this.context = context;
        }
    }

    public Activity getContext() {
        return context;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public String getMetaDataValue(String key) {
        if (null != metaData && metaData.containsKey(key)) {
            // Bundle.getString yields null when the stored value is not a String, so an integer
            // entry under this key returns null without the warning.
            return metaData.getString(key);
        }

        Log.w(TAG, "The meta-data key is not exists " + key);
        return null;
    }

    public int getMetaDataValue(String key, int defaultValue) {
        if (null != metaData && metaData.containsKey(key)) {
            // A key that is present but holds a non-int value returns defaultValue through Bundle,
            // and only a missing key logs the warning.
            return metaData.getInt(key, defaultValue);
        }

        Log.w(TAG, "The meta-data key is not exists " + key);
        return defaultValue;
    }

    public boolean getMetaDataValue(String key, boolean defaultValue) {
        if (null != metaData && metaData.containsKey(key)) {
            return metaData.getBoolean(key, defaultValue);
        }

        Log.w(TAG, "The meta-data key is not exists " + key);
        return defaultValue;
    }

    /**
     * SDK event listener
     *
     * @param listener listener you want to listen SDK event
     */
    public void setSDKListener(IOneSDKListener listener) {
        // Null and repeated listeners are skipped, so registering the same listener twice still
        // delivers each result once.
        if (!listeners.contains(listener) && listener != null) {
            listeners.add(listener);
        }
    }

    public void setActivityCallback(IActivityCallback callback) {
        if (callback != null && !activityCallbacks.contains(callback)) {
            this.activityCallbacks.add(callback);
        }
    }

    public void onAppCreate(Application application) {
        // Stored before notifying so listeners can call getApplication; if onAppAttachBaseContext
        // never ran, the list is empty and nobody is notified.
        this.application = application;
        for (IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyCreate(application);
        }
    }

    public void onAppAttachBaseContext(Application application, Context context) {
        // Clearing first keeps a repeated call from doubling the listeners.
        applicationListeners.clear();
        // Metadata must be loaded here, before both plugin loading and newApplicationInstance read
        // it.
        this.metaData = SDKTools.getMetaData(context);
        PluginFactory.getInstance().loadPluginInfo(metaData);
        applicationListeners.addAll(newApplicationInstance());

        for (IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyAttachBaseContext(application, context);
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        // Unlike the activity forwarders, there is no try/catch here, so an exception in one
        // listener stops the rest and propagates to the caller; the same holds for onTerminate.
        for (IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onProxyConfigurationChanged(application, newConfig);
        }
    }

    public void onTerminate(Application application) {
        for (IApplicationListener applicationListener : applicationListeners) {
            applicationListener.onTerminate(application);
        }
    }

    private List<IApplicationListener> newApplicationInstance() {
        List<String> listeners = new ArrayList<>();

        // A metadata entry whose value equals the IApplicationListener interface name marks its
        // key as a class to create; for example, the pair x.y.MyListener to
        // com.norrerio.onesdk.IApplicationListener yields an instance of x.y.MyListener.
        Set<String> keySet = metaData.keySet();
        for (String key : keySet) {
            Object o = metaData.get(key);
            if (o instanceof String && ((String) o).equals("com.norrerio.onesdk.IApplicationListener")) {
                listeners.add(key);
            }
        }

        List<IApplicationListener> list = new ArrayList<>();
        for (String listener : listeners) {
            try {
                Class<?> clazz = Class.forName(listener);

                // This needs an accessible no-arg constructor. A missing class or a failed
                // construction is logged and skipped, but a class that does not implement
                // IApplicationListener throws ClassCastException, which is not caught.
                list.add((IApplicationListener) clazz.newInstance());
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "Failed to create application listener: " + listener, e);
            }
        }
        return list;
    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            // Each callback runs inside its own try/catch, so one failing callback is logged and
            // the rest still receive the event; every lifecycle forwarder below follows this
            // pattern.
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onActivityResult(context, requestCode, resultCode, data);
                } catch (Exception e) {
                    Log.e(TAG, "callback onActivityResult error", e);
                }
            }
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
                } catch (Exception e) {
                    Log.e(TAG, "callback onRequestPermissionsResult error", e);
                }
            }
        }
    }

    public void onBackPressed(Activity context) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onBackPressed(context);
                } catch (Exception e) {
                    Log.e(TAG, "callback onBackPressed error", e);
                }
            }
        }
    }

    public void onCreate(Activity context, Bundle savedInstanceState) {
        // Plugins are initialized before any callback sees onCreate, so callbacks can rely on them
        // being ready.
        PluginFactory.getInstance().initPlugins(context);
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onCreate(context, savedInstanceState);
                } catch (Exception e) {
                    Log.e(TAG, "callback onCreate error", e);
                }
            }
        }
    }

    public void onStart(Activity context) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onStart(context);
                } catch (Exception e) {
                    Log.e(TAG, "callback onStart error", e);
                }
            }
        }
    }

    public void onPause(Activity context) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onPause(context);
                } catch (Exception e) {
                    Log.e(TAG, "callback onPause error", e);
                }
            }
        }
    }

    public void onResume(Activity context) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onResume(context);
                } catch (Exception e) {
                    Log.e(TAG, "callback onResume error", e);
                }
            }
        }
    }

    public void onNewIntent(Activity context, Intent intent) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onNewIntent(context, intent);
                } catch (Exception e) {
                    Log.e(TAG, "callback onNewIntent error", e);
                }
            }
        }
    }

    public void onStop(Activity context) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onStop(context);
                } catch (Exception e) {
                    Log.e(TAG, "callback onStop error", e);
                }
            }
        }
    }

    public void onDestroy(Activity context) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onDestroy(context);
                } catch (Exception e) {
                    Log.e(TAG, "callback onDestroy error", e);
                }
            }
        }
    }

    public void onRestart(Activity context) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onRestart(context);
                } catch (Exception e) {
                    Log.e(TAG, "callback onRestart error", e);
                }
            }
        }
    }

    public void dispatchTouchEvent(MotionEvent touchEvent) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    // Only the event is forwarded, with no Activity, and nothing a callback does
                    // can consume the event for the caller.
                    callback.dispatchTouchEvent(touchEvent);
                } catch (Exception e) {
                    Log.e(TAG, "callback dispatchTouchEvent error", e);
                }
            }
        }
    }

    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            // This always posts, even when already on the main thread, so the runnable runs on a
            // later loop turn and never inline.
            mainThreadHandler.post(runnable);
        } else {
            Activity activity = this.context;
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        if (activityCallbacks != null) {
            for (IActivityCallback callback : activityCallbacks) {
                try {
                    callback.onConfigurationChanged(context, newConfig);
                } catch (Exception e) {
                    Log.e(TAG, "callback onConfigurationChanged error", e);
                }
            }
        }
    }

    public void runOnMainThread(Runnable runnable, long delay) {
        if (mainThreadHandler != null) {
            // The delay is in milliseconds, following Handler.postDelayed.
            mainThreadHandler.postDelayed(runnable, delay);
        } else {
            Activity activity = this.context;
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Passes an SDK result to all registered listeners.
     *
     * @param type      SDK behavior type
     * @param sdkResult The return SDK result
     */
    public void onResult(int type, OneSDKResult sdkResult) {
        // Logged once per result, then delivered to each listener without isolation, so a throwing
        // listener prevents delivery to the ones after it.
        Log.d(TAG, "onResult: " + sdkResult);
        for (IOneSDKListener listener : listeners) {
            listener.onResult(type, sdkResult);
        }
    }

    /**
     * Passes an action and its parameters to all registered listeners.
     *
     * @param action SDK action name
     * @param params parameters of the action
     */
    public void callback(String action, String... params) {
        for (IOneSDKListener listener : listeners) {
            // The same params array goes to every listener, so a change one listener makes to it
            // is visible to the next.
            listener.callback(action, params);
        }
    }

    /**
     * Sends the "VideoAdReward" action to the listeners.
     *
     * @param rewardName reward name
     */
    public void videoAdReward(String rewardName) {
        callback("VideoAdReward", rewardName);
    }

    /**
     * Sends the "VideoAdLoaded" action to the listeners.
     *
     * @param videoType video type
     */
    public void videoAdLoaded(String videoType) {
        callback("VideoAdLoaded", videoType);
    }

    /**
     * Sends the "Logout" action to the listeners.
     *
     * @param data logout data
     */
    public void logout(String data) {
        callback("Logout", data);
    }

    public Application getApplication() {
        return application;
    }

    public void setTempData(String key, String data) {
        // A null or empty key or value is silently ignored, so an entry cannot be cleared by
        // storing an empty string, while a non-empty value overwrites the old one.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data)) {
            this.tempData.put(key, data);
        }
    }

    public String getTempData(String key) {
        // Null comes back both for an empty key and for a key that was never stored.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return this.tempData.get(key);
    }

    /**
     * Its static field is initialized only when getInstance first touches Holder.
     */
    private static final class Holder {
        private final static OneSDK INSTANCE = new OneSDK();
    }
}
