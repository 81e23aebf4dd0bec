package com.bravolor.mainmodel.helper;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagesWithoutCodeAreNotAvailable() {
        assertFalse(Configuration.getPageAvailability(context, 9));
        assertFalse(Configuration.getPageAvailability(context, 12));
        for (int id : new int[]{1, 2, 3, 5, 7, 8, 10, 11}) {
            assertTrue("page " + id, Configuration.getPageAvailability(context, id));
        }
    }

    @Test
    public void visibilityAndOrderAreKeptPerPage() {
        assertTrue(Configuration.getPageVisibility(context, 3));
        Configuration.setPageVisibility(context, 3, false);
        assertFalse(Configuration.getPageVisibility(context, 3));
        assertTrue(Configuration.getPageVisibility(context, 2));

        Configuration.setPageOrderId(context, 2, 0);
        Configuration.setPageOrderId(context, 1, 5);
        assertEquals(0, Configuration.getPageOrderId(context, 2));
        assertEquals(5, Configuration.getPageOrderId(context, 1));
    }

    @Test
    public void startPageFallsBackToAnAvailableVisiblePage() {
        Configuration.setDefaultStartPage(context, 5);
        assertEquals(5, Configuration.getDefaultStartPage(context));

        Configuration.setDefaultStartPage(context, 9); // home has no page in this flavour
        int start = Configuration.getDefaultStartPage(context);
        assertTrue(Configuration.getPageAvailability(context, start));

        Configuration.setDefaultStartPage(context, 5);
        Configuration.setPageVisibility(context, 5, false);
        start = Configuration.getDefaultStartPage(context);
        assertTrue(start != 5 && Configuration.getPageVisibility(context, start));
    }
}
