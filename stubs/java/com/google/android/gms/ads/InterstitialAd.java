/*
 * Stand-in for AdMob's interstitial ad (an ad service; outside library/service, not served
 * here): a load reports to its listener, on the main looper, that no ad was filled. Only a test's
 * own call to {@link #setFillForTest(boolean)} makes loads fill; a filled ad, when shown, reports
 * opened and then closed, as if the user dismissed it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static boolean fillForTest = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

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
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        final boolean fill = fillForTest;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = fill;
                if (adListener == null)
                    return;
                if (fill)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    /**
     * Shows the loaded ad; does nothing when none is loaded.
     */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdOpened();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdClosed();
            }
        });
    }
}
