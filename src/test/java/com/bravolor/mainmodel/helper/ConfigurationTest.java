/*
 * Checks that a stored default start page comes back as set while it is usable, and is replaced by
 * another page when the stored one is unavailable or hidden.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startPageFallsBackToAnAvailableVisiblePage() {
        Configuration.setDefaultStartPage(context, 5);
        assertEquals(5, Configuration.getDefaultStartPage(context));

        Configuration.setDefaultStartPage(context, 9); // home has no page in this flavour
        int start = Configuration.getDefaultStartPage(context);
        // Only that the substitute is available is asserted, not which page it is.
        assertTrue(Configuration.getPageAvailability(context, start));

        Configuration.setDefaultStartPage(context, 5);
        Configuration.setPageVisibility(context, 5, false);
        start = Configuration.getDefaultStartPage(context);
        // Once page 5 is hidden, the getter must pick some other page that is visible.
        assertTrue(start != 5 && Configuration.getPageVisibility(context, start));
    }
}
