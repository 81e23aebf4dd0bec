/*
 * Each test opens pages through PageTest's page helper, acts on rows found by their text and runs
 * the main looper with idle before checking. The bookmark dialog's list arrives through background
 * work, so two tests hold that work back by swapping ShadowPausedAsyncTask's executor for a list
 * and run the queued tasks later. This lets them act on the dialog before its list has loaded or
 * after it has closed.
 */
package com.bravolor.mainmodel.pages;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.dialogs.BookmarkManager;
import com.bravolor.mainmodel.dialogs.NoteManager;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A favourite, a bookmark and a note made from the pages show in their pages; a note opens its entry;
 * the bookmark dialog waits for its list, and files selected entries even when closed meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class AddedShowTest extends PageTest {

    @Test
    public void favouriteFromSearch() throws Exception {
        // Opening the favourites page first means the favourite is made while that page already
        // exists.
        page(FavoritePage.class, 3, null);
        SearchPage search = page(SearchPage.class, 1, null);
        // Setting the text runs the search, so the хлеб row can then be found by row.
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
        // The refusal also puts the empty-field error on the name field.
        assertEquals(activity.getString(R.string.action_empty_field_error), name.getError().toString());
        name.setText("Drinks");
        confirm();
        assertTrue(texts(bookmarks, R.id.bookmark_group_title).contains("Drinks"));

        SearchPage search = page(SearchPage.class, 1, null);
        search.searchView.setText("вода");
        row(search, R.id.dict_item_title, "вода").findViewById(R.id.dict_item_bookmark).performClick();
        idle();
        // The bookmark button shows BookmarkManager under the tag bookmark_manager; its list gets
        // an adapter only once loaded, hence the wait.
        final BookmarkManager manager = (BookmarkManager) activity.getSupportFragmentManager().findFragmentByTag("bookmark_manager");
        final RecyclerView list = manager.getDialog().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // The RecyclerView is not inside a laid-out window here, so it is measured and laid out by
        // hand to create the child rows that get clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        list.getChildAt(0).performClick();
        manager.getDialog().findViewById(R.id.button2).performClick();
        // The save is checked by polling the database until the first bookmark holds one entry.
        waitFor(() -> database.getBookmarkItems(database.getBookmarks().get(0).id).size() == 1);

        bookmarks = page(BookmarkPage.class, 5, null);
        // The group's child count reads 1 for the single entry just filed.
        assertEquals("1", texts(bookmarks, R.id.bookmark_group_child_count).get(0));
        row(bookmarks, R.id.bookmark_group_title, "Drinks").performClick();
        assertTrue(texts(bookmarks, R.id.bookmark_child_title).contains("вода"));
    }

    @Test
    public void theBookmarkDialogWaitsForItsListAndEachRowShowsItsOwnColour() throws Exception {
        SearchPage search = page(SearchPage.class, 1, "{bookmark: [{title: 'Plain', color: -1, create_date: 1700000000, update_date: 0, items: []},"
                + " {title: 'Red', color: -65536, create_date: 1700000001, update_date: 0, items: []}]}");
        search.searchView.setText("вода");
        row(search, R.id.dict_item_title, "вода").findViewById(R.id.dict_item_bookmark).performClick();
        List<Runnable> background = new ArrayList<>();
        // From here every AsyncTask is queued in background instead of run, so the dialog has no
        // loaded list while a bookmark is typed, created and confirmed.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        idle();
        Dialog dialog = ((BookmarkManager) activity.getSupportFragmentManager().findFragmentByTag("bookmark_manager")).getDialog();
        ((EditText) dialog.findViewById(R.id.bookmark_name)).setText("Tea");
        dialog.findViewById(R.id.create).performClick(); // the bookmarks have not loaded yet
        dialog.findViewById(R.id.button2).performClick();
        // Only the two seeded bookmarks exist: with the list not loaded, neither click added one.
        assertEquals(2, database.getBookmarks().size());
        background.forEach(Runnable::run);
        idle();

        // newest first: the row that showed Plain, without a colour, rebound to Red shows its icon
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        // Child 1 holds Plain with its icon hidden; binding that holder to position 0, Red, must
        // turn the icon on, so a reused row does not keep the previous row's state.
        RecyclerView.ViewHolder plain = list.getChildViewHolder(list.getChildAt(1));
        assertEquals("Plain", ((TextView) plain.itemView.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, plain.itemView.findViewById(R.id.icon).getVisibility());
        list.getAdapter().bindViewHolder(plain, 0);
        assertEquals(View.VISIBLE, plain.itemView.findViewById(R.id.icon).getVisibility());

        // Now that the list has loaded, create adds the third bookmark.
        dialog.findViewById(R.id.create).performClick();
        assertEquals(3, database.getBookmarks().size());
    }

    @Test
    public void selectedEntriesGoIntoANewBookmarkEvenIfTheDialogIsClosedMeanwhile() throws Exception {
        FavoritePage page = page(FavoritePage.class, 3, DATA);
        // The long click starts the action mode with хлеб selected, and the checkbox click selects
        // خبز as well, giving two entries.
        row(page, R.id.dict_item_title, "хлеб").performLongClick();
        row(page, R.id.dict_item_title, "خبز").findViewById(R.id.checkbox_favorite_layout).performClick();
        page.onActionItemClicked(page.actionMode, new RoboMenuItem(R.id.page_action_add_to_bookmarks));
        idle();
        final BookmarkManager manager = (BookmarkManager) activity.getSupportFragmentManager().findFragmentByTag("bookmark_manager");
        Dialog dialog = manager.getDialog();
        final RecyclerView list = dialog.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        ((EditText) dialog.findViewById(R.id.bookmark_name)).setText("Bread");
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Both buttons are clicked while the save is still queued; the manager is no longer added,
        // yet running the queue afterwards still files both entries under Bread.
        dialog.findViewById(R.id.button2).performClick();
        dialog.findViewById(R.id.button3).performClick();
        idle();
        assertFalse(manager.isAdded());
        background.forEach(Runnable::run);
        idle();
        Bookmark bread = database.getBookmarks().get(0); // newest first
        assertEquals("Bread", bread.title);
        assertEquals(2, database.getBookmarkItems(bread.id).size());
    }

    @Test
    public void aNoteOpensItsEntryNextWalksTheNotesAndItsNoteItemEdits() throws Exception {
        NotePage notes = page(NotePage.class, 8, DATA);
        // Opening the note shows DescriptionPage for item 9; the NEXT toolbar item then moves on
        // to item 24.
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
        // The note editor is a child fragment of the pane; saving the new text must update the
        // title on the notes page.
        Dialog dialog = ((NoteManager) pane.getChildFragmentManager().findFragmentByTag(DescriptionPage.TAG_NOTE_MANAGER)).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Warm bread");
        dialog.findViewById(R.id.button2).performClick();
        idle();
        assertTrue(texts(notes, R.id.note_item_title).contains("Warm bread"));
    }
}
