package com.bravolor.mainmodel;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does: SplashScreenActivity, whose database load runs on a worker
 * thread and reports on the main looper, until it starts its next activity.
 */
public class Launch {

    /**
     * Runs the splash started with the given intent (null: the launcher's) and returns the intent it
     * starts next, or null if it starts none within the time limit.
     */
    public static Intent splash(Intent intent, ActivityController<SplashScreenActivity>[] out) throws InterruptedException {
        ActivityController<SplashScreenActivity> controller = intent == null
                ? Robolectric.buildActivity(SplashScreenActivity.class)
                : Robolectric.buildActivity(SplashScreenActivity.class, intent);
        controller.setup();
        if (out != null) out[0] = controller;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (controller.get().isFinishing()) {
                return shadowOf(controller.get()).getNextStartedActivity();
            }
            Thread.sleep(10);
        }
        return null;
    }
}
