/*
 * Reaches the Unity runtime only by reflection, so there is no compile-time reference to Unity
 * classes. The constructor looks up UnityPlayer, its static currentActivity field and its static
 * UnitySendMessage method, and logs and leaves them null if a lookup fails. getActivity reads that
 * field and caches the first non-null result. UnitySendMessage calls Unity's method with the
 * shared MANAGER_NAME as the target object, or falls back to a toast when the method was not
 * found. runOnMainThread posts work to the main looper.
 */
package com.norrerio.pgs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlayGameServiceBase {
    protected static final String TAG = "Unity-PlayGameService";
    /**
     * Static, so it is shared by every instance. The subclass's init sets it, and it becomes the
     * first argument of each message sent to Unity; it stays empty until then.
     */
    protected static String MANAGER_NAME = "";

    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;
    private Class<?> _unityPlayerClass;
    private Activity _activity;

    public PlayGameServiceBase() {
        try {
            this.mainThreadHandler = new Handler(Looper.getMainLooper());
            // If this lookup throws, the field and method lookups below are skipped. getActivity
            // then returns null, and messages fall back to toasts.
            this._unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            this._unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            this._unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
        } catch (Exception e) {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        }
    }

    protected Activity getActivity() {
        if (_activity != null) return _activity;
        if (null != _unityPlayerActivityField) {
            try {
                // The field is static, so the object argument is ignored. A null result is stored
                // as null, so the next call reads the field again.
                Activity activity = (Activity) this._unityPlayerActivityField.get(this._unityPlayerClass);
                if (activity == null) {
                    Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                }
                this._activity = activity;
            } catch (Exception e) {
                Log.i(TAG, "error getting currentActivity: " + e.getMessage());
            }
        }
        return _activity;
    }

    protected void UnitySendMessage(String handler, String message) {
        if (message == null) message = "";
        if (null != this._unitySendMessageMethod) {
            try {
                // Unity's method is static, hence the null receiver.
                this._unitySendMessageMethod.invoke(null, MANAGER_NAME, handler, message);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
        } else {
            // Without UnityPlayer the message is shown as a toast instead, when there is an
            // activity to show it on.
            Activity activity = getActivity();
            if (activity != null)
                Toast.makeText(activity, "UnitySendMessage:\n" + handler + "\n" + message, Toast.LENGTH_LONG).show();
        }
    }

    private Handler mainThreadHandler;

    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (_activity != null) {
            _activity.runOnUiThread(runnable);
        }
    }

}
