/*
 * Checks the app's update prompt from start to finish. A copy of the server's apps.json gets a
 * version.live_controller entry naming another package and URL, and the local server serves it
 * through the JVM's HTTP proxy while AppAds fetches it. After AppAds reports success, a fresh
 * MainActivity shows the PageLiveController dialog with the full-update layout. Its buttons are
 * then checked in turn: they start the settings screen, open the given URL, ask to uninstall this
 * app, and finally dismiss the dialog.
 */
package com.bravolor.mainmodel.pages;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.SettingActivity;
import com.bravolor.mainmodel.appads.AppAds;
import com.bravolor.mainmodel.helper.livecontroller.PageLiveController;
import com.bravolor.model.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveControllerTest {

    @Test
    public void liveControllerAnswerShowsTheUpdatePrompt() throws Exception {
        // the stand-in's data, its version answer telling of a new app
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/appads-server/apps.json").toPath()), StandardCharsets.UTF_8));
        data.getJSONObject("version").put("live_controller", new JSONObject()
                .put("status", true).put("package_id", "org.example.newdictionary").put("url", "https://example.org/new"));
        // The server takes a data file path, so the changed JSON goes to a temporary file that
        // deleteOnExit removes when the JVM ends.
        File file = File.createTempFile("apps", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));

        // try-with-resources restores the earlier proxy properties, stops the server process and
        // drops the AppAds singleton, even when an assertion fails.
        try (PagesSupport.Server server = new PagesSupport.Server(file)) {
            // A one-element array, because the anonymous listener may only write through an
            // effectively final variable.
            final AppAds.AppAdsResult[] result = new AppAds.AppAdsResult[1];
            AppAds appAds = AppAds.getInstance(RuntimeEnvironment.getApplication());
            appAds.setListener(new AppAds.AppAdsListener() {
                @Override
                public void onAppAdsStarted() {
                }

                @Override
                public void onAppAdsFinished(AppAds.AppAdsResult r) {
                    result[0] = r;
                }
            });
            appAds.initializeAndUpdate(true);
            // waitFor runs the main looper until onAppAdsFinished has been called, for 30 seconds
            // at most.
            PagesSupport.waitFor(() -> result[0] != null);
            assertEquals(AppAds.AppAdsResultEnum.SUCCESS, result[0].result);

            MainActivity activity = PagesSupport.mainActivity(1);
            PageLiveController prompt = (PageLiveController) activity.getSupportFragmentManager().findFragmentByTag(PageLiveController.TAG);
            Dialog dialog = prompt.getDialog();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.full_update_layout).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.version_update_layout).getVisibility());

            dialog.findViewById(R.id.backup).performClick();
            // Each click is checked through the next started activity, so the order of clicks and
            // checks must match: backup opens SettingActivity.
            assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            dialog.findViewById(R.id.install).performClick();
            assertEquals("https://example.org/new", shadowOf(activity).getNextStartedActivity().getDataString());
            dialog.findViewById(R.id.uninstall).performClick();
            Intent uninstall = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
            // The uninstall Intent names this app's own package, not the package_id given in the
            // answer.
            assertEquals("package:" + activity.getPackageName(), uninstall.getDataString());

            dialog.findViewById(R.id.not_now).performClick();
            // Dismissal goes through the fragment manager, so the looper is idled before the tag
            // is looked up.
            PagesSupport.idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag(PageLiveController.TAG));
        }
    }
}
