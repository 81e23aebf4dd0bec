package com.bravolor.mainmodel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.bravolor.mainmodel.helper.Blabla;
import com.bravolor.model.R;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A rewarded video, watched from the main screen's menu, removes MainActivity's ads for the configured interval (3600 s); a
 * clock set back ends the reward.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @After
    public void tearDown() {
        RewardedVideoAd.setFillForTest(false);
    }

    @Test
    public void rewardHidesAdsForTheIntervalAndAClockSetBackEndsIt() throws Exception {
        RewardedVideoAd.setFillForTest(true);
        MainActivity activity = startMain();
        assertTrue(Launch.menu(activity, R.id.action_rewarded_video));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
        assertTrue(activity.isAdsRemoved());
        assertFalse(activity.showAppAds());
        assertTrue("the next video is loaded", activity.isRewardedVideoAdLoaded());

        // rewarded 59 and 61 minutes ago: within the interval, then over
        rewardedAgo(activity, TimeUnit.MINUTES.toMillis(59));
        assertTrue(activity.isAdsRemoved());
        rewardedAgo(activity, TimeUnit.MINUTES.toMillis(61));
        assertFalse(activity.isAdsRemoved());

        // rewarded a minute ago, then the clock is set back half a minute
        rewardedAgo(activity, TimeUnit.MINUTES.toMillis(1));
        assertTrue(activity.isAdsRemoved());
        clockBack(activity, TimeUnit.SECONDS.toMillis(30));
        assertFalse(activity.isAdsRemoved());
        assertFalse("the reward is cleared", prefs(activity).contains(KEY_TS));
    }

    private static MainActivity startMain() throws Exception {
        Intent next = Launch.splash(null, null);
        assertNotNull(next);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static final String KEY_TS = "key_lkdlskdls";

    /** As if saveState had run that long ago. */
    private static void rewardedAgo(MainActivity activity, long ms) {
        prefs(activity).edit().putString(KEY_TS, blabla(activity).erteblah(System.currentTimeMillis() - ms))
                .remove("key_lkdlskdlswewesd").commit();
    }

    /** Setting the clock back shortens the time since the stored reward; so does moving it later. */
    private static void clockBack(MainActivity activity, long ms) {
        long reward = blabla(activity).aopdblah(prefs(activity).getString(KEY_TS, ""));
        prefs(activity).edit().putString(KEY_TS, blabla(activity).erteblah(reward + ms)).commit();
    }

    private static Blabla blabla(MainActivity activity) {
        return new Blabla(activity.getPackageName());
    }

    private static SharedPreferences prefs(MainActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }
}
