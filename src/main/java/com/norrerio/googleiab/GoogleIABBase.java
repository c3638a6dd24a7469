/*
 * Locates Unity's UnityPlayer class by reflection, once in the constructor, and uses it to fetch
 * the current Activity and to call UnitySendMessage with MANAGER_NAME as the target object. If any
 * lookup fails, the field it would have set stays null. getActivity then returns null, and
 * messages fall back to a toast when an activity is available. Subclasses rely on getActivity and
 * UnitySendMessage; runOnMainThread and jsonize are general helpers.
 */
package com.norrerio.googleiab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class GoogleIABBase {
    protected static final String TAG = "Unity-GoogleIAB";

    /**
     * Cached after the first non-null lookup, so later calls skip reflection.
     */
    private Activity _activity;
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;


    private Handler mainThreadHandler;

    /**
     * Static, so it is shared by every instance; it stays empty until a subclass sets it.
     */
    protected static String MANAGER_NAME = "";


    /**
     * The handler is created first, so runOnMainThread still works when the Unity class is
     * missing. Each failure is only logged, and every lookup after the failing step stays null.
     */
    public GoogleIABBase() {
        try {
            mainThreadHandler = new Handler(Looper.getMainLooper());
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        }
        catch (ClassNotFoundException e) {
            Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
        }
        catch (NoSuchFieldException e) {
            Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
        }
        catch (Exception e) {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        }
    }


    protected Activity getActivity()
    {
        if (_activity == null)
        {
            if (_unityPlayerActivityField != null)
            {
                try
                {
                    // currentActivity is read as a static field; a null result is not cached, so
                    // the next call tries again.
                    Activity act = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
                    if (act == null)
                    {
                        Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
                    }
                    _activity = act;
                }
                catch (Exception e) {
                    Log.i(TAG, "error getting currentActivity: " + e.getMessage());
                }
            }
        }

        return _activity;
    }


    /**
     * A null parameter is sent as an empty string. Reflection failures are only logged, so the
     * caller never learns that the message was lost.
     */
    protected void UnitySendMessage(String methodName, String parameter)
    {
        if(parameter == null)
            parameter = "";

        if (_unitySendMessageMethod != null)
        {
            try
            {
                Object[] parameters = new Object[] {MANAGER_NAME, methodName, parameter};
                _unitySendMessageMethod.invoke(null, parameters);
            }
            catch (IllegalArgumentException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            } catch (InvocationTargetException e) {
                Log.i(TAG, "could not find UnitySendMessage method: " + e.getMessage());
            }
        }
        else
        {
            // without the real UnitySendMessage the message is shown as a toast
            Activity activity = getActivity();
            if (activity != null)
                Toast.makeText(activity, "UnitySendMessage:\n" + methodName + "\n" + parameter, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Prefers the main-looper handler. It falls back to the activity only if that is already
     * cached; otherwise the runnable is not run.
     */
    public void runOnMainThread(Runnable r)
    {
        if (mainThreadHandler != null)
        {
            mainThreadHandler.post(r);
        }
        else if (_activity != null)
        {
            _activity.runOnUiThread(r);
        }
    }

    /**
     * Converts the map to a JSON object string and returns "{}" if conversion throws.
     */
    protected String jsonize(HashMap<String, Object> props)
    {
        try
        {
            JSONObject js = new JSONObject(props);
            return js.toString();
        }
        catch (Exception e)
        {
            Log.i(TAG, "Error creating JSON" + e.getMessage());
            return "{}";
        }
    }
}
