/*
 * Keeps one shared Firebase Remote Config instance, set up on first use with a zero minimum fetch
 * interval and with defaults for the ad identifiers and the store URL taken from string resources.
 * get() runs init() when needed and returns the instance. fetch() fetches and activates values and
 * reports the outcome to an optional listener. fetch() does nothing until init() has run.
 * Exceptions thrown during setup are printed and swallowed.
 */
package com.bravolor.mainmodel.utilities;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bravolor.model.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfigHelper {
    public static final String
            APP_ID = "app_id",
            BANNER_AD_UNIT_ID = "banner_ad_unit",
            INTERSTITIAL_AD_UNIT_ID = "interstitial_ad_unit",
            REWARDED_AD_UNIT_ID = "rewarded_ad_unit",
            APP_STORE_APP_URL = "app_store_app_url";
    /**
     * This is shared by every caller. It stays null until init() reaches getInstance().
     */
    private static FirebaseRemoteConfig instance;

    public interface OnFetchComplete {
        void onComplete(boolean success);
    }

    /**
     * The Activity argument is not used. If init() has never run, this returns at once and the
     * listener is never called.
     */
    public static void fetch(Activity context, OnFetchComplete listener) {
        if (instance == null)
            return;
        instance.getInfo().getConfigSettings().isDeveloperModeEnabled();
        instance.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // task.isSuccessful() reports whether the fetch-and-activate call finished
                        // without error. It does not report the task's Boolean result, which tells
                        // whether new values were activated.
                        if (null != listener)
                            listener.onComplete(task.isSuccessful());
                    }
                });
    }

    public static FirebaseRemoteConfig get(Context context) {
        if (instance == null)
            init(context);
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            try {
                instance = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(0)
                        .build();
                // Neither this call nor setDefaultsAsync below is awaited, so init() returns
                // before either one has finished.
                instance.setConfigSettingsAsync(configSettings);
                Map<String, Object> defaultConfigs = new HashMap<>();
                defaultConfigs.put(APP_ID, context.getString(R.string.ad_app_id));
                defaultConfigs.put(BANNER_AD_UNIT_ID, context.getString(R.string.ad_unit_id));
                defaultConfigs.put(INTERSTITIAL_AD_UNIT_ID, context.getString(R.string.interstitial_ad_unit_id));
                defaultConfigs.put(REWARDED_AD_UNIT_ID, context.getString(R.string.rewarded_ad_unit_id));
                defaultConfigs.put(APP_STORE_APP_URL, context.getString(R.string.app_store_app_url));
                instance.setDefaultsAsync(defaultConfigs);
            } catch (Exception e) {//includes firebase exception
                e.printStackTrace();
            }
        }
    }
}
