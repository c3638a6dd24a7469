/*
 * Stand-in for Play Asset Delivery (not the service): hands out the asset pack manager.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context.getApplicationContext());
    }
}
