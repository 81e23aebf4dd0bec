/*
 * Tracks a time window after a rewarded ad during which ads count as removed, and passes ad-loaded
 * and reward events on to registered listeners. saveState stores the current time under KEY_TS,
 * clears the stored difference and fires onRewarded. isAdsRemoved later compares the current time
 * with that stored time against TIME_INTERVAL. Each isAdsRemoved call also stores the elapsed
 * difference under KEY_DIFFER_TS, and if a later call sees a smaller difference, both keys are
 * cleared. Both values are kept in the default shared preferences as strings produced by Blabla
 * built from the package name.
 */
package com.bravolor.mainmodel.helper.Ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.bravolor.mainmodel.helper.Blabla;
import com.bravolor.mainmodel.helper.Configuration;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoHelper {
    private Context mContext;
    private static final String KEY_TS = "key_lkdlskdls";
    private static final String KEY_DIFFER_TS = "key_lkdlskdlswewesd";
    /**
     * Length of the ad-free window in milliseconds: the configured value is multiplied by 1000 and
     * compared with millisecond differences, so 60 becomes 60000.
     */
    private long TIME_INTERVAL;
    private boolean isReady;
    private List<Listener> listeners;

    public interface Listener {
        void onRewarded();
        void onRewardedAdLoaded();
    }

    public RewardedVideoHelper(Context context) {
        mContext = context;

        isReady = false;
        TIME_INTERVAL = Configuration.getAdsDisabledIntervalWithReward(context) * 1000;

        listeners = new ArrayList<>();
    }

    /**
     * Returns the difference stored by the previous isAdsRemoved call, or 0 when Blabla.aopdblah
     * throws on the stored string.
     */
    private long getLastDiffer() {
        long lastDiffer = 0;

        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        String encryptedTS = defaultPreference.getString(KEY_DIFFER_TS, "");
        try {
            lastDiffer = new Blabla(mContext.getPackageName()).aopdblah(encryptedTS);
        } catch (Exception e) {
            return 0;
        }

        return lastDiffer;
    }

    private void setCurrentDiffer(long currDiffer) {
        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = defaultPreference.edit();
        String encryptedTs = new Blabla(mContext.getPackageName()).erteblah(currDiffer);
        editor.putString(KEY_DIFFER_TS, encryptedTs);
        editor.apply();
    }

    public void addListener(Listener listener) {
        if (listeners == null)
            listeners = new ArrayList<>();
        listeners.add(listener);
    }

    /**
     * Returns true only while 0 < now minus saved time <= TIME_INTERVAL. If the saved time can't
     * be read, it falls back to now, giving a difference of 0 and so false. Example: with
     * TIME_INTERVAL 3600000, saved 1000000 and now 2800000, diff is 1800000 and the result is
     * true.
     */
    public boolean isAdsRemoved() {
        long currentTs = System.currentTimeMillis();

        long lastTs = 0;
        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        String encryptedTS = defaultPreference.getString(KEY_TS, "");
        try {
            lastTs = new Blabla(mContext.getPackageName()).aopdblah(encryptedTS);
        } catch (Exception e) {
            lastTs = currentTs;
        }

        long diff = currentTs - lastTs;

        // a shrinking difference means the clock was set back
        long lastDiff = getLastDiffer();
        // A difference smaller than the last recorded one clears both keys, so no window remains
        // until the next saveState.
        if (diff < lastDiff) {
            reset();
            return false;
        } else {
            // The difference is recorded even when this call then returns false, because the next
            // call compares against it.
            setCurrentDiffer(diff);
        }

        // diff <= 0 covers a saved time at or after now, including the fallback when the read
        // failed.
        if (diff > TIME_INTERVAL || diff <= 0) {
            return false;
        }

        return true;
    }

    public boolean isReady() {
        return isReady;
    }

    public void reset() {
        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = defaultPreference.edit();
        editor.remove(KEY_TS);
        editor.remove(KEY_DIFFER_TS);
        editor.apply();
    }

    /**
     * Null entries are skipped, since addListener accepts null.
     */
    public void rewarded() {
        for (Listener listener : listeners) {
            if (listener != null)
                listener.onRewarded();
        }
    }

    /**
     * Clearing KEY_DIFFER_TS makes the first isAdsRemoved after a new reward compare against 0
     * rather than a difference left from the old window.
     */
    public void saveState() {
        long currentTs = System.currentTimeMillis();

        SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = defaultPreference.edit();
        String encryptedTs = new Blabla(mContext.getPackageName()).erteblah(currentTs);
        editor.putString(KEY_TS, encryptedTs);
        editor.remove(KEY_DIFFER_TS);
        editor.apply();

        rewarded();
    }

    /**
     * Every listener's onRewardedAdLoaded is called whether ready is true or false.
     */
    public void setReady(boolean ready) {
        isReady = ready;
        for (Listener listener : listeners) {
            if (listener != null)
                listener.onRewardedAdLoaded();
        }
    }
}
