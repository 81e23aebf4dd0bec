package com.bravolor.mainmodel.pages;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.model.R;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsPageTest {

    @Test
    public void listsTheStandInServersApps() throws Exception {
        try {
            // on a device PicassoProvider gives Picasso its context; Robolectric starts no providers
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
        }
        try (PagesSupport.Server server = new PagesSupport.Server(null)) {
            MainActivity activity = PagesSupport.mainActivity(7);
            final RecyclerView list = PagesSupport.page(activity, AppsPage.class).getView().findViewById(R.id.apps_recycler_view);
            PagesSupport.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);

            assertEquals("Sample Phrasebook", ((TextView) list.getChildAt(0).findViewById(R.id.app_title)).getText().toString());
            assertEquals("Sample Website", ((TextView) list.getChildAt(2).findViewById(R.id.app_title)).getText().toString());

            list.getChildAt(0).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=org.example.phrasebook", store.getDataString());
            list.getChildAt(2).performClick();
            assertEquals("https://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
