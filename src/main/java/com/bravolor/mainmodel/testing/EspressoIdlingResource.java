package com.bravolor.mainmodel.testing;

import androidx.test.espresso.IdlingResource;
import androidx.test.espresso.idling.CountingIdlingResource;

/**
 * Tells tests when the app is busy: setIdleState(false) when work starts, setIdleState(true) when
 * the screen is ready. The count stays at 0 or 1, so repeated calls with the same state do
 * nothing.
 */
public class EspressoIdlingResource {

    private static final String RESOURCE = "GLOBAL";

    private static final CountingIdlingResource countingIdlingResource = new CountingIdlingResource(RESOURCE);

    private static boolean busy = false;

    public static synchronized void setIdleState(boolean idle) {
        if (idle && busy) {
            busy = false;
            countingIdlingResource.decrement();
        } else if (!idle && !busy) {
            busy = true;
            countingIdlingResource.increment();
        }
    }

    public static IdlingResource getIdlingResource() {
        return countingIdlingResource;
    }
}
