/*
 * Stand-in for Fabric (the set-up of the Crashlytics crash-reporting service; outside
 * library/service, not served here): {@link #with} reaches no service, it only logs the kits it
 * was given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
