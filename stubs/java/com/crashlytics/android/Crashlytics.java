/*
 * Stand-in for Crashlytics (Fabric's crash-reporting service; outside library/service, not
 * served here): a reported exception goes to the log instead of a server.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
