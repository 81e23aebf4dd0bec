/*
 * Stand-in for AdMob's banner size (an ad service; outside library/service, not served here):
 * the smart banner spans the full width (-1) at a height that suits the screen (-2).
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
