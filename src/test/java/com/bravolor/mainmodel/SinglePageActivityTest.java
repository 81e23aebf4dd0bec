/*
 * setUp runs the splash, starts MainActivity with its intent and taps the "Single page" menu item,
 * keeping the intent that tap starts. Each test builds SinglePageActivity from that intent through
 * start. Tests click views by id, then read the shown entry from the "id" argument of the fragment
 * tagged flashcard_fragment and compare it with getCurrentId. idle(0) runs only tasks already due
 * on the main looper and never advances its clock. tearDown turns off the forced interstitial fill
 * that the ad test turns on.
 */
package com.bravolor.mainmodel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.training.Card;
import com.bravolor.mainmodel.helper.training.ImageCard;
import com.bravolor.model.R;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SinglePageActivity, started from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePageActivityTest {

    private ActivityController<SinglePageActivity> controller;
    private SinglePageActivity activity;

    private Intent fromMenu;

    /**
     * The main screen's "Single page" item gives the intent that starts it.
     */
    @Before
    public void setUp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Launch.splash(null, null)).setup().get();
        assertTrue(Launch.menu(main, R.id.action_single_page));
        // The menu tap only records the started intent, so the asserts here check it targets
        // SinglePageActivity.
        fromMenu = shadowOf(main).getNextStartedActivity();
        assertEquals(SinglePageActivity.class.getName(), fromMenu.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        InterstitialAd.setFillForTest(false);
    }

    private void start() {
        controller = Robolectric.buildActivity(SinglePageActivity.class, fromMenu).setup();
        activity = controller.get();
        // Runs what onCreate and the first card load posted, so the card fragment is present when
        // tests read it.
        idle(0);
    }

    @Test
    public void nextPreviousAndShare() throws Exception {
        start();
        int first = activity.getCurrentId();
        assertEquals(first, shownCard());
        click(R.id.next);
        int second = activity.getCurrentId();
        // Next must move to a different entry, and previous must go back to the first one, with
        // the card following each time.
        assertNotEquals(first, second);
        assertEquals(second, shownCard());
        click(R.id.previous);
        assertEquals(first, activity.getCurrentId());
        assertEquals(first, shownCard());

        // the card and the share give the entry's title and the text of its DSL body, without tags such as [m1] or [/trn] (an escaped \[1\] is text)
        DictItem item = DatabaseHelper.newInstance(activity, null).getRandomItem(first);
        Matcher translation = Pattern.compile("\\[trn\\](.*?)\\[/trn\\]").matcher(Helper.decompress(item.body));
        assertTrue(translation.find());
        click(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String card = ((TextView) activity.findViewById(R.id.text_view)).getText().toString();
        for (String text : new String[]{card, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)}) {
            // Both the card text and the shared EXTRA_TEXT must start with the title and a newline
            // and contain the translation. Neither may match a tag pattern, which needs a
            // lowercase letter after an optional slash: "[m1]" and "[/trn]" match, but "[1]" does
            // not.
            assertTrue(text, text.startsWith(item.title + "\n") && text.contains(translation.group(1)) && !Pattern.compile("\\[/?[a-z][^\\]]*]").matcher(text).find());
        }
    }

    @Test
    public void likeFlipsToTheHeartThenFavouritesModeSurvivesRecreation() {
        start();
        DatabaseHelper db = DatabaseHelper.newInstance(activity, null);
        int liked = activity.getCurrentId();
        List<Fragment> shown = new ArrayList<>();
        // Records, in order, every fragment whose view is created after this point; false leaves
        // child fragments out.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle b) {
                shown.add(f);
            }
        }, false);
        click(R.id.like); // animators end at once here, so the flip and onLikeAnimationEnd both run
        // The first fragment shown after the like is the heart ImageCard. The entry is stored as a
        // favourite, the count reads 1, and the screen has moved on to another entry.
        assertTrue(shown.get(0) instanceof ImageCard);
        assertEquals(R.drawable.ic_heart_grey_276, shown.get(0).getArguments().getInt("res_id"));
        assertEquals(1, db.getRandomItem(liked).favorite);
        assertEquals("1", countText().getText().toString());
        assertNotEquals(liked, activity.getCurrentId());
        assertEquals(activity.getCurrentId(), shownCard());

        // In favourites mode only the liked entry is shown, and the count text turns #ff592b.
        click(R.id.favorites);
        assertTrue(activity.favoriteMode);
        assertEquals(liked, shownCard());
        assertEquals(Color.parseColor("#ff592b"), countText().getCurrentTextColor());

        // recreate() builds a new instance, so activity is fetched again. The mode, the current
        // entry and the filled-heart drawable must all carry over.
        controller.recreate();
        activity = controller.get();
        idle(0);
        assertTrue(activity.favoriteMode);
        assertEquals(liked, activity.getCurrentId());
        assertEquals(R.drawable.ic_heart_24dp, shadowOf(((ImageView) activity.findViewById(R.id.like)).getDrawable()).getCreatedFromResId());
        // The liked entry is the only favourite, so next leaves favourites mode, and the count
        // text goes back to #767676.
        click(R.id.next); // past the only favourite: the mode ends
        assertFalse(activity.favoriteMode);
        assertNotEquals(liked, activity.getCurrentId());
        assertEquals(Color.parseColor("#767676"), countText().getCurrentTextColor());
    }

    @Test
    public void bannerHidesOnNoFillAndTheInterstitialShowsAfterFiveCards() {
        // Forces ads to fill for this test; the banner layout must still be GONE at start.
        InterstitialAd.setFillForTest(true);
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        for (int i = 0; i < 5; i++) click(R.id.next);
        // Five next clicks leave the interstitial unshown; the sixth shows it, stamps its time and
        // resets the request count to 0.
        assertEquals(0, Configuration.getInterstitialLastShowedTime(activity));
        click(R.id.next);
        assertTrue(Configuration.getInterstitialLastShowedTime(activity) > 0);
        assertEquals(0, Configuration.getInterstitialRequestCount(activity));
    }

    @Test
    public void databaseErrorShowsTheDialogThatFinishes() {
        start();
        // Closing the database and deleting its file makes the like fail, which must show the
        // database_file_not_found dialog.
        DatabaseHelper.newInstance(activity, null).closeDatabase();
        assertTrue(activity.getDatabasePath(DatabaseHelper.DATABASE_NAME).delete());
        click(R.id.like);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.database_file_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingDialogAfterOneDayAndFiveLaunches() {
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
        // The install date is two days back and three launches are already counted, so start()
        // counts as the fourth launch and the second start() as the fifth.
        rate.edit().putLong("install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).putInt("launch_times", 3).commit();
        start(); // fourth launch
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Destroying the first activity before starting a second one so that start() counts a new
        // launch.
        controller.pause().stop().destroy();
        start(); // fifth
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button still marks the prompt as answered in the rate_this_app preferences.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(rate.getBoolean("answered", false));
    }

    private int shownCard() {
        // The card fragment must be a Card; its "id" argument is the entry it shows.
        Fragment card = activity.getSupportFragmentManager().findFragmentByTag("flashcard_fragment");
        assertTrue(card instanceof Card);
        return card.getArguments().getInt("id");
    }

    private TextView countText() {
        return activity.findViewById(R.id.favorite_count);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private static void idle(long ms) {
        // With a zero duration, idleFor runs only the tasks already due and leaves the clock where
        // it is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
