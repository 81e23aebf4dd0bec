package com.bravolor.mainmodel.pages;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.dialogs.BookmarkManager;
import com.bravolor.mainmodel.dialogs.NoteManager;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A favourite, a bookmark and a note made from the pages show in their pages; a note opens its entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AddedShowTest extends PageTest {

    @Test
    public void favouriteFromSearch() throws Exception {
        page(FavoritePage.class, 3, null);
        SearchPage search = page(SearchPage.class, 1, null);
        search.searchView.setText("хлеб");
        row(search, R.id.dict_item_title, "хлеб").findViewById(R.id.dict_item_favorite).performClick();
        idle();
        assertTrue(texts(page(FavoritePage.class, 3, null), R.id.dict_item_title).contains("хлеб"));
    }

    @Test
    public void bookmarkFromBookmarksAndItsEntryFromSearch() throws Exception {
        BookmarkPage bookmarks = page(BookmarkPage.class, 5, null);
        bookmarks.onOptionsItemSelected(new RoboMenuItem(R.id.page_new_bookmark));
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_name);
        name.setText("   ");
        assertTrue(confirm().isShowing()); // a name of spaces is refused
        assertEquals(activity.getString(R.string.action_empty_field_error), name.getError().toString());
        name.setText("Drinks");
        confirm();
        assertTrue(texts(bookmarks, R.id.bookmark_group_title).contains("Drinks"));

        SearchPage search = page(SearchPage.class, 1, null);
        search.searchView.setText("вода");
        row(search, R.id.dict_item_title, "вода").findViewById(R.id.dict_item_bookmark).performClick();
        idle();
        final BookmarkManager manager = (BookmarkManager) activity.getSupportFragmentManager().findFragmentByTag("bookmark_manager");
        final RecyclerView list = manager.getDialog().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        list.getChildAt(0).performClick();
        manager.getDialog().findViewById(R.id.button2).performClick();
        waitFor(() -> database.getBookmarkItems(database.getBookmarks().get(0).id).size() == 1);

        bookmarks = page(BookmarkPage.class, 5, null);
        assertEquals("1", texts(bookmarks, R.id.bookmark_group_child_count).get(0));
        row(bookmarks, R.id.bookmark_group_title, "Drinks").performClick();
        assertTrue(texts(bookmarks, R.id.bookmark_child_title).contains("вода"));
    }

    @Test
    public void aNoteOpensItsEntryNextWalksTheNotesAndItsNoteItemEdits() throws Exception {
        NotePage notes = page(NotePage.class, 8, DATA);
        row(notes, R.id.note_item_title, "Note one").performClick();
        idle();
        DescriptionPage pane = (DescriptionPage) activity.getSupportFragmentManager().findFragmentByTag("description_page");
        assertEquals(9, pane.getItemId());
        pane.onToolbarItemClick(DescriptionToolbarHelper.get(pane.toolbarItems, DescriptionToolbarHelper.ID_NEXT), null);
        idle();
        pane = (DescriptionPage) activity.getSupportFragmentManager().findFragmentByTag("description_page");
        assertEquals(24, pane.getItemId());
        pane.onToolbarItemClick(DescriptionToolbarHelper.get(pane.toolbarItems, DescriptionToolbarHelper.ID_NOTE), null);
        idle();
        Dialog dialog = ((NoteManager) pane.getChildFragmentManager().findFragmentByTag(DescriptionPage.TAG_NOTE_MANAGER)).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Warm bread");
        dialog.findViewById(R.id.button2).performClick();
        idle();
        assertTrue(texts(notes, R.id.note_item_title).contains("Warm bread"));
    }
}
