/*
 * Stand-in for AdMob's reward item (an ad service; outside library/service, not served here):
 * the reward a rewarded-video listener receives; the code reads nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
