/*
 * Manifest meta-data and the Gson conversions that OneSDK and its plug-ins share. Only fields
 * marked @Expose are written, so results carry exactly the keys their classes declare.
 */
package com.norrerio.onesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class SDKTools {
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * The application's meta-data from the manifest; an application without any gives an empty
     * Bundle.
     */
    public static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(OneSDK.TAG, "getMetaData failed", e);
            return new Bundle();
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static Map<String, String> toMap(String json) {
        return toMap(json, String.class, String.class);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> toMap(String json, Class<K> keyClass, Class<V> valueClass) {
        return (Map<K, V>) gson.fromJson(json, TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
    }

    public static List<String> toList(String json) {
        return gson.fromJson(json, new TypeToken<List<String>>() {}.getType());
    }
}
