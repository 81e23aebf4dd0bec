/*
 * Stand-in for AdMob's interstitial ad (an ad service; outside library/service, not served
 * here): a load reports to its listener, on the main looper, that no ad was filled. Only a test's
 * own call to {@link #setFillForTest(boolean)} makes loads fill; a filled ad, when shown, reports
 * opened and then closed, as if the user dismissed it at once. The ad unit is not used.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.bravolor.adstub.StandInAd;

public class InterstitialAd extends StandInAd {
    private static boolean fillForTest = false;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * For tests only: whether the following loads fill (true) or report no fill (false, the
     * default).
     */
    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        load(fillForTest);
    }

    @Override
    protected void answerLoad(boolean filled) {
        if (adListener == null)
            return;
        if (filled)
            adListener.onAdLoaded();
        else
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public void show() {
        showLoaded(() -> {
            if (adListener == null)
                return;
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }
}
