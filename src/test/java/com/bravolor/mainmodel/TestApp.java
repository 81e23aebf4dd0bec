package com.bravolor.mainmodel;

import android.os.Environment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's own Application, plus what the host does on a device: FirebaseInitProvider starts the
 * default FirebaseApp (Robolectric creates no manifest providers), and the data partition has free
 * space (Robolectric's reports none).
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseInstanceId.clearInstancesForTest(); // statics outlive the previous test's Application
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }
}
