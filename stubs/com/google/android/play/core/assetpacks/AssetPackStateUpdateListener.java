/*
 * Stand-in for Play Asset Delivery (not the service): told of each change of a pack's state.
 */
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
