/*
 * Stand-in for RateThisApp (a rating-prompt library no registry here serves): a small working
 * replacement. {@link #onCreate} counts launches and keeps the install date in preferences;
 * {@link #showRateDialogIfNeeded} shows the rating dialog once both the Config's days since
 * install and its launches are reached, unless it was answered before. "Rate now" opens the
 * store page of the package, "No, thanks" stops the prompt for good, "Later" (or cancelling)
 * starts the count again; each calls the Callback.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class RateThisApp {
    private static final String PREFS_NAME = "rate_this_app";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_ANSWERED = "answered";

    private static Config config;
    private static Callback callback;

    public static class Config {
        private final int days;
        private final int launches;
        private boolean cancelable = true;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void setCallback(Callback callback) {
        RateThisApp.callback = callback;
    }

    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE))
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_ANSWERED, false))
            return;
        long installDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        boolean daysReached = System.currentTimeMillis() - installDate >= TimeUnit.DAYS.toMillis(config.days);
        boolean launchesReached = prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.launches;
        if (!daysReached || !launchesReached)
            return;

        // The title, message and button labels are fixed English strings in this stub, whereas the
        // library takes them from its own string resources, so they can be translated.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you mind taking a moment to rate it? Thanks for your support!")
                .setCancelable(config.cancelable)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null)
                            callback.onYesClicked();
                        openStorePage(context);
                        setAnswered(context);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null)
                            callback.onNoClicked();
                        setAnswered(context);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null)
                            callback.onCancelClicked();
                        restartCount(context);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null)
                            callback.onCancelClicked();
                        restartCount(context);
                    }
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private static void setAnswered(Context context) {
        prefs(context).edit().putBoolean(KEY_ANSWERED, true).apply();
    }

    private static void restartCount(Context context) {
        prefs(context).edit()
                .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                .putInt(KEY_LAUNCH_TIMES, 0)
                .apply();
    }
}
