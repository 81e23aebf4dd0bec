package com.bravolor.mainmodel.pages;

import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Deleting a row from each page, after the confirmation, removes the row and its record.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest extends PageTest {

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
    public void recentSearches() throws Exception {
        delete(page(SearchPage.class, 1, DATA), R.id.dict_item_title, "хлеб", R.id.delete_favorite_layout);
        assertEquals(1, database.getHistoryItems().size());
    }

    @Test
    public void selectedRowsFromTheActionMode() throws Exception {
        HistoryPage page = page(HistoryPage.class, 2, DATA);
        row(page, R.id.dict_item_title, "хлеб").performLongClick();
        page.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.page_action_delete));
        confirm();
        assertEquals(Collections.singletonList("خبز"), texts(page, R.id.dict_item_title));
        assertEquals(1, database.getHistoryItems().size());
    }
}
