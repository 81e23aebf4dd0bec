/*
 * Shared part of the stand-ins for AdMob's interstitial and rewarded-video ads (an ad service;
 * outside library/service, not served here): a load answers on the main looper, filled or not as
 * the caller says; a filled ad shows once, its report running on the main looper.
 */
package com.bravolor.adstub;

import android.os.Handler;
import android.os.Looper;

public abstract class StandInAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loading;
    private boolean loaded;

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Tells the listener, through answerLoad on the main looper, whether the ad filled.
     */
    protected void load(final boolean fill) {
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            loaded = fill;
            answerLoad(fill);
        });
    }

    protected abstract void answerLoad(boolean filled);

    /**
     * Shows the loaded ad: the report runs on the main looper. Does nothing when none is loaded.
     */
    protected void showLoaded(Runnable report) {
        if (!loaded)
            return;
        loaded = false;
        mainHandler.post(report);
    }
}
