/*
 * Opens page 7 of MainActivity through PagesSupport while a PagesSupport.Server is open, then
 * checks that AppsPage lists three apps whose clicks open a store or web link, and that a
 * description pane shows the app AppAds promotes.
 */
package com.bravolor.mainmodel.pages;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.appads.AppAds;
import com.bravolor.model.R;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a screen on which the three apps' rows are laid out
public class AppsPageTest {

    /**
     * setSingletonInstance throws IllegalStateException once a singleton exists, as it does from
     * the second test in the same process, so that case is ignored.
     */
    @Before
    public void setUp() {
        try {
            // on a device PicassoProvider gives Picasso its context; Robolectric starts no providers
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
        }
    }

    @Test
    public void listsTheStandInServersApps() throws Exception {
        // try-with-resources closes the server even when an assertion fails, so the next test can
        // open its own.
        try (PagesSupport.Server server = new PagesSupport.Server(null)) {
            MainActivity activity = PagesSupport.mainActivity(7);
            final RecyclerView list = PagesSupport.page(activity, AppsPage.class).getView().findViewById(R.id.apps_recycler_view);
            // Both counts are awaited, because the adapter can know all three apps before the
            // RecyclerView has laid out the three rows that are read and clicked.
            PagesSupport.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);

            assertEquals("Sample Phrasebook", ((TextView) list.getChildAt(0).findViewById(R.id.app_title)).getText().toString());
            assertEquals("Sample Website", ((TextView) list.getChildAt(2).findViewById(R.id.app_title)).getText().toString());

            // The first app opens a store details link for its package; the third opens its web
            // address directly.
            list.getChildAt(0).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=org.example.phrasebook", store.getDataString());
            list.getChildAt(2).performClick();
            assertEquals("https://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void descriptionPaneShowsThePromotedApp() throws Exception {
        try (PagesSupport.Server server = new PagesSupport.Server(null)) {
            MainActivity activity = PagesSupport.mainActivity(7);
            // Waits until AppAds has stopped running and holds apps, so the twenty requests below
            // all come after the update.
            PagesSupport.waitFor(() -> !AppAds.getInstance(activity).isRunning && !AppAds.getInstance(activity).getApps().isEmpty());
            // after an update AppAds promotes once 20 panes have asked (or 10 minutes have passed)
            for (int i = 0; i < 20; i++) assertNull(AppAds.getInstance(activity).getPromotedApp());
            activity.showDescription(1);
            // The app block is looked up again on each poll, since it may not exist yet.
            PagesSupport.waitFor(() -> activity.findViewById(R.id.description_app_ads) != null
                    && activity.findViewById(R.id.description_app_ads).getVisibility() == View.VISIBLE);

            assertEquals("Sample Grammar", ((TextView) activity.findViewById(R.id.description_app_ads_title)).getText().toString());
            activity.findViewById(R.id.description_app_ads).performClick();
            assertEquals("market://details?id=org.example.grammar", shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
