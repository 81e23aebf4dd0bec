/*
 * Stand-in for AdMob's ad listener (an ad service; outside library/service, not served here):
 * the callbacks the stand-in AdView and InterstitialAd report to; each does nothing unless
 * overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
