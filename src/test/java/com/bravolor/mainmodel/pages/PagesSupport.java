package com.bravolor.mainmodel.pages;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.Launch;
import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.appads.AppAds;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the page tests: MainActivity on a loaded database, a page of it, waiting on the main looper,
 * and the app-ads stand-in server (stubs/appads-server) as the JVM's HTTP proxy.
 */
class PagesSupport {

    static ActivityController<MainActivity> controller;

    static MainActivity mainActivity() throws Exception {
        Intent next = Launch.splash(null, null);
        if (next == null) throw new AssertionError("the splash started no activity");
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        return controller.get();
    }

    static MainActivity mainActivity(int pageId) throws Exception {
        MainActivity activity = mainActivity();
        activity.gotoTab(pageId);
        idle();
        return activity;
    }

    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (AsyncTasks report through it), 30 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        if (!Launch.until(condition, 30000)) throw new AssertionError("timed out");
    }

    /** The stand-in server on a free port with the given data file (null: its apps.json). */
    static class Server implements AutoCloseable {
        private final Process process;
        private final String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");

        Server(File data) throws Exception {
            ProcessBuilder builder = data == null
                    ? new ProcessBuilder("python3", "stubs/appads-server/server.py", "0")
                    : new ProcessBuilder("python3", "stubs/appads-server/server.py", "0", data.getPath());
            process = builder.redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", line.substring("port ".length()).trim());
            resetAppAds();
        }

        @Override
        public void close() throws Exception {
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", port);
            process.destroy();
            resetAppAds();
        }

        /** AppAds is a singleton: drop the one an earlier test's Application made. */
        private static void resetAppAds() throws Exception {
            Field instance = AppAds.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
