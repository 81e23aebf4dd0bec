/*
 * Lazily creates one Espresso counting idling resource and a list holding it, both cached on the
 * application instance.
 */
package com.bravolor.mainmodel;

import androidx.multidex.MultiDexApplication;
import androidx.test.espresso.IdlingResource;
import androidx.test.espresso.idling.CountingIdlingResource;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {
    public List<IdlingResource> idlingResourceList;
    private CountingIdlingResource CILResource;

    /**
     * The resource is created on the first call and reused afterwards, so every caller shares one
     * counter.
     */
    public CountingIdlingResource getCountingIdling() {
        if (CILResource == null) {
            CILResource = new CountingIdlingResource("counting_idling_resource");
        }
        return CILResource;
    }

    public List<IdlingResource> getIdlingResources() {
        // On the first call, the list is built with the counting resource as its first element.
        if (idlingResourceList == null) {
            idlingResourceList = new ArrayList<>();
            idlingResourceList.add(getCountingIdling());
        }
        return idlingResourceList;
    }
}
