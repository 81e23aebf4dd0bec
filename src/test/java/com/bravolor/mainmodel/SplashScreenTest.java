/*
 * Launches SplashScreenActivity through Launch.splash, which returns the Intent the splash
 * started, or null when it started none, and, given a one-slot array, leaves the splash's
 * controller in it for inspection. The tests cover a first launch that fills the database, a
 * repeat launch, a paused splash overtaken by a second one, a data partition too small for the
 * copy, and launch extras that start view, store or share intents.
 */
package com.bravolor.mainmodel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void firstLaunchLoadsTheDataAndOpensMainActivity() throws Exception {
        // A generic array can't be created with its type argument, so a raw one-slot array takes
        // the controller.
        ActivityController<SplashScreenActivity>[] splash = new ActivityController[1];
        Intent next = Launch.splash(null, splash);
        assertNotNull("the splash moved on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The progress layout is visible here but GONE on the repeat launch below, which shows
        // that this run did the copy.
        assertEquals(View.VISIBLE, splash[0].get().findViewById(R.id.ss_progressbar_layout).getVisibility());
        assertTrue(DatabaseHelper.newInstance(splash[0].get(), null).getItemsCount() > 0);
        assertNotNull(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    @Test
    public void secondLaunchFindsTheDatabaseInPlace() throws Exception {
        // This first launch only sets the database up; its controller is not kept.
        assertNotNull(Launch.splash(null, null));
        ActivityController<SplashScreenActivity>[] splash = new ActivityController[1];
        Intent next = Launch.splash(null, splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // onEnd: no copy, so the progress never shows
        assertEquals(View.GONE, splash[0].get().findViewById(R.id.ss_progressbar_layout).getVisibility());
    }

    @Test
    public void aSplashResumedAfterASecondOneMovedOnFinishesItself() throws Exception {
        // no step up to resume runs the looper, so the load ends only once the splash is paused
        ActivityController<SplashScreenActivity> first = Robolectric.buildActivity(SplashScreenActivity.class).create().start().resume();
        first.pause();
        // Waits until SplashScreenFragment.isHandlerRunned is true, within the limit of 60000
        // passed to Launch.until.
        assertTrue(Launch.until(() -> SplashScreenFragment.isHandlerRunned, 60000));
        // The paused splash has not finished yet; only its next resume finishes it.
        assertFalse(first.get().isFinishing());
        assertNotNull(Launch.splash(null, null)); // a second splash, opened meanwhile, moves on
        first.resume();
        assertTrue(first.get().isFinishing());
    }

    @Test
    public void tooLittleSpaceShowsTheNoSpaceDialog() throws Exception {
        // Reports 100 blocks, 1 free and 1 available, for the data directory, replacing the roomy
        // stats TestApp registers, so the copy has no room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        ActivityController<SplashScreenActivity>[] splash = new ActivityController[1];
        assertEquals(null, Launch.splash(null, splash));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash[0].get().getString(R.string.database_file_copying_result_no_space),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void launchExtrasStartTheirIntents() {
        // Type 1 views its data, 2 opens the store page for the app's own package, and 3 sends its
        // text through a chooser.
        Intent view = started("1", "https://example.org/page");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/page", view.getDataString());

        Intent store = started("2", null);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.bravolor.model"));

        Intent share = started("3", "shared text");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("shared text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Puts the extra type, and data only when non-null, on the launch intent, runs setup, and
     * returns the first started intent that has an action, or null when none has.
     */
    private static Intent started(String type, String data) {
        Intent intent = new Intent().putExtra("type", type);
        if (data != null) intent.putExtra("data", data);
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getAction() != null) return next;
        }
        return null;
    }
}
