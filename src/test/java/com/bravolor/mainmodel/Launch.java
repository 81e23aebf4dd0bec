package com.bravolor.mainmodel;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.bravolor.model.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        return until(() -> controller.get().isFinishing(), 60000) ? shadowOf(controller.get()).getNextStartedActivity() : null;
    }

    /**
     * Taps the item of the main screen's overflow menu; false when the menu does not show it.
     */
    public static boolean menu(MainActivity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        if (!menu.findItem(id).isVisible()) return false;
        menu.performIdentifierAction(id, 0);
        return true;
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until done holds (the app's background
     * tasks report through the looper). Returns whether it held within limit ms.
     */
    public static boolean until(BooleanSupplier done, long limit) throws InterruptedException {
        long end = System.currentTimeMillis() + limit;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return true;
    }
}
