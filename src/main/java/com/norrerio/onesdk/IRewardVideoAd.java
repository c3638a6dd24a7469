/*
 * Rewarded video ad plugin; unlike the payment calls, these take no call index.
 */
package com.norrerio.onesdk;

public interface IRewardVideoAd extends IPlugin {

    void loadAd(String params);

    void showAd(String params);

    boolean isAdLoaded(String params);

    void setAdUserId(String params);
}
