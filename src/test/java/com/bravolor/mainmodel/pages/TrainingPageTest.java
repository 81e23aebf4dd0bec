package com.bravolor.mainmodel.pages;

import android.view.View;
import android.widget.TextView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrainingPageTest {

    @Test
    public void randomSetPlayedToItsResult() throws Exception {
        MainActivity activity = PagesSupport.mainActivity(10);
        View page = PagesSupport.page(activity, TrainingPage.class).getView();
        page.findViewById(R.id.training_set_random).performClick();
        PagesSupport.idle();

        for (int i = 1; i <= 10; i++) {
            assertEquals(i + " / 10", ((TextView) page.findViewById(R.id.player_progress)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.title_text_view).getVisibility());
            page.findViewById(R.id.main_layout).performClick(); // the card turns to its back
            PagesSupport.idle();
            assertEquals(View.VISIBLE, page.findViewById(R.id.description_text_view).getVisibility());
            page.findViewById(i % 2 == 0 ? R.id.player_knew_it : R.id.player_didnt_know).performClick();
            PagesSupport.idle();
        }

        String result = ((TextView) page.findViewById(R.id.result_text_view)).getText().toString();
        assertTrue(result, result.contains(activity.getString(R.string.flashcard_finished)));
        assertTrue(result, result.contains(activity.getString(R.string.flashcard_average_result))); // 5 of 10
        page.findViewById(R.id.player_done).performClick();
        PagesSupport.idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.training_sets).getVisibility());
    }
}
