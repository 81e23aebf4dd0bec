/*
 * Each row test goes through delete, which clicks the row's delete button, confirms, and checks
 * that one of the page's two rows is left, then reads the database to see which record went. The
 * settings test clears favourites from SettingActivity while MainActivity is stopped and checks
 * the page after it resumes.
 */
package com.bravolor.mainmodel.pages;

import com.bravolor.mainmodel.Launch;
import com.bravolor.mainmodel.SettingActivity;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deleting a row from each page, after the confirmation, removes the row and its record; so does a
 * clear in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest extends PageTest {

    /**
     * Expects the page to have held exactly two rows: after the removal one remains, and it is not
     * text.
     */
    void delete(ListPage page, int textId, String text, int buttonId) {
        row(page, textId, text).findViewById(buttonId).performClick();
        confirm();
        assertEquals(1, texts(page, textId).size());
        assertEquals(-1, texts(page, textId).indexOf(text));
    }

    @Test
    public void history() throws Exception {
        delete(page(HistoryPage.class, 2, DATA), R.id.dict_item_title, "хлеб", R.id.delete_favorite_layout);
        assertEquals(1, database.getHistoryItems().size());
        // Removing хлеб leaves item 24 as the only history row.
        assertEquals(24, database.getHistoryItems().get(0).id);
    }

    @Test
    public void favourites() throws Exception {
        delete(page(FavoritePage.class, 3, DATA), R.id.dict_item_title, "хлеб", R.id.delete_favorite_layout);
        assertEquals(Collections.singletonList(24), database.getFavoriteItemsId(0, 0));
    }

    @Test
    public void bookmarkEntries() throws Exception {
        BookmarkPage page = page(BookmarkPage.class, 5, DATA);
        row(page, R.id.bookmark_group_title, "Food").performClick();
        delete(page, R.id.bookmark_child_title, "хлеб", R.id.bookmark_child_delete);
        assertEquals(24, database.getBookmarkItems(database.getBookmarks().get(0).id).get(0).id);
    }

    @Test
    public void notes() throws Exception {
        delete(page(NotePage.class, 8, DATA), R.id.note_item_title, "Note one", R.id.delete_note_layout);
        assertNull(database.getItemNote(9));
    }

    @Test
    public void recentSearchesAndTheHistoryPage() throws Exception {
        Configuration.setPageOrderId(activity, 2, 0); // the History page beside the Search page
        // The activity is built again so that the stored order takes effect.
        activity = mainActivity();
        HistoryPage history = page(HistoryPage.class, 2, DATA);
        // Deleting a recent search on the Search page also removes its history row, which shows on
        // the History page opened beforehand.
        delete(page(SearchPage.class, 1, DATA), R.id.dict_item_title, "хлеб", R.id.delete_favorite_layout);
        assertEquals(1, database.getHistoryItems().size());
        assertEquals(Collections.singletonList("خبز"), texts(history, R.id.dict_item_title));
    }

    @Test
    public void clearedInTheSettingsLeavesTheOpenPage() throws Exception {
        FavoritePage page = page(FavoritePage.class, 3, DATA);
        assertTrue(Launch.menu(activity, R.id.action_settings));
        // Settings is built from the Intent the menu item started, and MainActivity is paused and
        // stopped as when another activity covers it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        controller.pause().stop();
        idle();
        ((SettingActivity.SettingFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame)).findPreference(settings.getString(R.string.key_favorite_list_clear)).performClick();
        confirm();
        // Waits until the configuration flag key_up_fav reads true before going back.
        waitFor(() -> Configuration.getBoolean(activity, "key_up_fav", false));
        settings.onBackPressed();
        // Restarting and resuming MainActivity must reload the favourites page, which is then
        // empty.
        controller.restart().resume();
        assertEquals(0, database.getFavoritesCount());
        assertTrue(texts(page, R.id.dict_item_title).isEmpty());
    }

    @Test
    public void selectedRowsFromTheActionMode() throws Exception {
        HistoryPage page = page(HistoryPage.class, 2, DATA);
        row(page, R.id.dict_item_title, "хлеб").performLongClick();
        // The long click selects that row in the action mode; the delete action then asks for the
        // same confirmation as a row button.
        page.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.page_action_delete));
        confirm();
        assertEquals(Collections.singletonList("خبز"), texts(page, R.id.dict_item_title));
        assertEquals(1, database.getHistoryItems().size());
    }
}
