/*
 * Stand-in for AdMob's entry point (an ad service; outside library/service, not served here): it
 * hands out the rewarded-video ad, a stand-in that fills only when a test tells it to.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
