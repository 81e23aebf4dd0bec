/*
 * Plays the random training set on tab 10 through all ten cards. Each card shows its front, a
 * click on the card shows its back, and the answers alternate: didn't know on odd cards, knew it
 * on even ones, giving five of ten. The second card's answer is a real touch dispatched to the
 * window, which also checks that the button lies above the footer bar. Done returns to the list of
 * sets.
 */
package com.bravolor.mainmodel.pages;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingPageTest {

    @Test
    public void randomSetPlayedToItsResult() throws Exception {
        MainActivity activity = PagesSupport.mainActivity(10);
        View page = PagesSupport.page(activity, TrainingPage.class).getView();
        page.findViewById(R.id.training_set_random).performClick();
        PagesSupport.idle();

        for (int i = 1; i <= 10; i++) {
            // Progress counts from 1: before card i is answered it reads "i / 10".
            assertEquals(i + " / 10", ((TextView) page.findViewById(R.id.player_progress)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.title_text_view).getVisibility());
            page.findViewById(R.id.main_layout).performClick(); // the card turns to its back
            PagesSupport.idle();
            assertEquals(View.VISIBLE, page.findViewById(R.id.description_text_view).getVisibility());
            // Card 2 is answered by a touch at the button's position rather than performClick, so
            // a button covered by the footer would fail here.
            if (i == 2) touch(activity, page.findViewById(R.id.player_knew_it));
            else page.findViewById(i % 2 == 0 ? R.id.player_knew_it : R.id.player_didnt_know).performClick();
            PagesSupport.idle();
        }

        String result = ((TextView) page.findViewById(R.id.result_text_view)).getText().toString();
        assertTrue(result, result.contains(activity.getString(R.string.flashcard_finished)));
        assertTrue(result, result.contains(activity.getString(R.string.flashcard_average_result))); // 5 of 10
        page.findViewById(R.id.player_done).performClick();
        PagesSupport.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.training_sets).getVisibility());
    }

    /**
     * A touch at the centre of the view, which must lie wholly above the footer bar.
     */
    static void touch(MainActivity activity, View view) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Advancing the looper's clock by one second lets delayed work posted to the main looper
        // run before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the pager's scroll to the page runs as frames are drawn, and Robolectric draws none
        int[] at = new int[2], footer = new int[2];
        view.getLocationInWindow(at);
        activity.findViewById(R.id.footer_bar).getLocationInWindow(footer);
        // The button's bottom edge in window coordinates must not pass the footer's top, e.g. a
        // 100-pixel button at y 1700 needs the footer at 1800 or lower.
        assertTrue(at[1] + view.getHeight() <= footer[1]);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // Down and up at the same point are dispatched from the decor view, so the touch goes
        // through the view tree's hit-testing.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
