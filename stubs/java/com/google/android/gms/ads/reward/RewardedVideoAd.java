/*
 * Stand-in for AdMob's rewarded-video ad (an ad service; outside library/service, not served
 * here): a load reports to its listener, on the main looper, that no ad was filled. Only a test's
 * own call to {@link #setFillForTest(boolean)} makes loads fill; a filled video, when shown,
 * reports opened, started, completed, the reward and closed, as if watched to the end. The ad
 * unit is not used.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.bravolor.adstub.StandInAd;
import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd extends StandInAd {
    private static boolean fillForTest = false;

    private RewardedVideoAdListener listener;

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
        load(fillForTest);
    }

    @Override
    protected void answerLoad(boolean filled) {
        if (listener == null)
            return;
        if (filled)
            listener.onRewardedVideoAdLoaded();
        else
            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    /**
     * Plays the loaded video; does nothing when none is loaded.
     */
    public void show() {
        showLoaded(() -> {
            if (listener == null)
                return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoAdClosed();
        });
    }
}
