/*
 * Builds the plug-ins that the manifest's meta-data names. As with the application listeners, an
 * entry whose value is a plug-in interface name (IPay, IUser, IRewardVideoAd) marks its key as the
 * class to build; each is built with its (Activity) constructor and initialized when the host
 * activity is created.
 */
package com.norrerio.onesdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PluginFactory {
    private static final String[] pluginTypes = new String[]{IPay.class.getName(), IUser.class.getName(), IRewardVideoAd.class.getName()};
    private static final PluginFactory instance = new PluginFactory();

    private final List<String> pluginClasses = new ArrayList<>();

    public static PluginFactory getInstance() {
        return instance;
    }

    public void loadPluginInfo(Bundle metaData) {
        pluginClasses.clear();
        for (String key : metaData.keySet()) {
            Object o = metaData.get(key);
            if (o instanceof String && ArrayUtils.contain(pluginTypes, o)) {
                pluginClasses.add(key);
            }
        }
    }

    public void initPlugins(Activity activity) {
        for (String pluginClass : pluginClasses) {
            try {
                IPlugin plugin = (IPlugin) Class.forName(pluginClass).getConstructor(Activity.class).newInstance(activity);
                plugin.init(null);
            } catch (ReflectiveOperationException e) {
                Log.e(OneSDK.TAG, "Failed to create plugin: " + pluginClass, e);
            }
        }
    }
}
