/*
 * Stand-in for AdMob's rewarded-video ad (an ad service; outside library/service, not served
 * here): a load reports to its listener, on the main looper, that no ad was filled. Only a test's
 * own call to {@link #setFillForTest(boolean)} makes loads fill; a filled video, when shown,
 * reports opened, started, completed, the reward and closed, as if watched to the end.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static boolean fillForTest = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
    }

    /**
     * For tests only: whether the following loads fill (true) or report no fill (false, the
     * default).
     */
    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        this.adUnitId = adUnitId;
        final boolean fill = fillForTest;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null)
                    return;
                if (fill)
                    listener.onRewardedVideoAdLoaded();
                else
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Plays the loaded video; does nothing when none is loaded.
     */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
