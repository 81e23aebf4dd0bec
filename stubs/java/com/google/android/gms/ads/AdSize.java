/*
 * Stand-in for AdMob's banner size (an ad service; outside library/service, not served here):
 * the smart banner, which the stand-in AdView, never filled, does not use.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
