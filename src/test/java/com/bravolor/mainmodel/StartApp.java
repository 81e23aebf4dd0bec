/*
 * Renders the splash screen and then the main screen into images at a fixed 1080 by 2340 pixel
 * frame, after printing every visible non-empty text in each view tree, so the app's start can be
 * checked from the output alone.
 */
package com.bravolor.mainmodel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches SplashScreenActivity, lets its looper run until MainActivity
 * shows, prints the texts on each screen and writes a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<SplashScreenActivity>[] splash = new ActivityController[1];
        // The Intent is checked only after the splash is shown, so the splash screen is saved even
        // when it started nothing.
        Intent next = Launch.splash(null, splash);
        show("splash", splash[0].get());
        if (next == null) {
            throw new AssertionError("the splash started no activity");
        }
        // MainActivity is built from the splash's own Intent, so any extras the splash passed
        // reach it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show("main", main);
    }

    /**
     * The decor view is measured exactly and laid out at 1080 by 2340 before drawing, because a
     * view never attached to a window has no size of its own.
     */
    static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream below
        // throws instead.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + new File(dir, name + ".png").getAbsolutePath());
    }

    /**
     * Walks depth-first in child order and skips any view that is not VISIBLE together with its
     * whole subtree, so texts inside an INVISIBLE or GONE parent are never printed; buttons and
     * edit fields print too, being TextViews.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
