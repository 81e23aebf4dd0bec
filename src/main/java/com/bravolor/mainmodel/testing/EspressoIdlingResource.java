package com.bravolor.mainmodel.testing;

import androidx.test.espresso.idling.CountingIdlingResource;

/**
 * Tells tests when the app is busy: setIdleState(false) when work starts, setIdleState(true) when
 * the screen is ready. The count stays at 0 or 1, so repeated calls with the same state do
 * nothing.
 */
public class EspressoIdlingResource {

    private static final String RESOURCE = "GLOBAL";

    private static final CountingIdlingResource countingIdlingResource = new CountingIdlingResource(RESOURCE);

    public static synchronized void setIdleState(boolean idle) {
        if (idle == countingIdlingResource.isIdleNow()) {
            return;
        }
        if (idle) {
            countingIdlingResource.decrement();
        } else {
            countingIdlingResource.increment();
        }
    }
}
