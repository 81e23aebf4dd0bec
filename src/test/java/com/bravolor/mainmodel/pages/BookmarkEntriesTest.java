/*
 * Uses the bookmark page with DATA, where a single bookmark, Food, holds two entries. The tests
 * check that opening the group lists its entries and Back returns to the groups, that NEXT inside
 * a bookmark stays in it, that a rename refuses blanks, and that deleting the bookmark from the
 * menu clears the open pane's bookmark icon.
 */
package com.bravolor.mainmodel.pages;

import android.view.ViewGroup;
import android.widget.EditText;

import com.bravolor.mainmodel.Launch;
import com.bravolor.mainmodel.dialogs.WordGeneratorManager;
import com.bravolor.mainmodel.helper.DescriptionToolbarHelper;
import com.bravolor.mainmodel.helper.DescriptionToolbarItem;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarkEntriesTest extends PageTest {

    @Test
    public void entriesOpenAndBackReturns() throws Exception {
        BookmarkPage page = page(BookmarkPage.class, 5, DATA);
        row(page, R.id.bookmark_group_title, "Food").performClick();
        assertEquals(Arrays.asList("خبز", "хлеб"), texts(page, R.id.bookmark_child_title));
        // onBackPressed gives false the first time, when it leaves the entries for the group list,
        // and true once at the group list.
        assertFalse(page.onBackPressed());
        assertEquals(Collections.singletonList("Food"), texts(page, R.id.bookmark_group_title));
        assertTrue(page.onBackPressed());
    }

    @Test
    public void nextFromABookmarksEntryStaysInThatBookmark() throws Exception {
        BookmarkPage page = page(BookmarkPage.class, 5, DATA);
        row(page, R.id.bookmark_group_title, "Food").performClick();
        row(page, R.id.bookmark_child_title, "хлеб").performClick();
        idle();
        // With items in shown order, index 1 is хлеб and index 0 is خبز, so NEXT from the last
        // entry wraps to the first of the same bookmark.
        int bread = page.items.get(1).id;
        assertEquals(page.items.get(0).id, WordGenerator.get(page.getContext(), bread, WordGeneratorManager.ACTION_TYPE.TYPE_NEXT));
    }

    @Test
    public void longPressRenamesButNotToSpaces() throws Exception {
        BookmarkPage page = page(BookmarkPage.class, 5, DATA);
        row(page, R.id.bookmark_group_title, "Food").performLongClick();
        // The rename field is the first child of the dialog's custom area.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("  ");
        // Two spaces are refused: the dialog stays open and the stored title is still Food.
        assertTrue(confirm().isShowing());
        assertEquals("Food", database.getBookmarks().get(0).title);
        ((EditText) custom.getChildAt(0)).setText("Bread");
        confirm();
        assertEquals("Bread", database.getBookmarks().get(0).title);
    }

    @Test
    public void deleteFromTheMenuDropsTheBookmarkAndItsEntriesIcon() throws Exception {
        BookmarkPage page = page(BookmarkPage.class, 5, DATA);
        row(page, R.id.bookmark_group_title, "Food").performClick();
        row(page, R.id.bookmark_child_title, "хлеб").performClick();
        idle();
        DescriptionPage pane = (DescriptionPage) activity.getSupportFragmentManager().findFragmentByTag("description_page");
        DescriptionToolbarItem icon = DescriptionToolbarHelper.get(pane.toolbarItems, DescriptionToolbarHelper.ID_BOOKMARK);
        // The filled icon marks the open entry as bookmarked; after the delete the same toolbar
        // item must show the outline icon, so the pane updates in place.
        assertEquals(R.drawable.ic_bookmark_24dp, icon.imageResourceId);
        assertTrue(Launch.menu(activity, R.id.page_delete_bookmark));
        confirm();
        assertTrue(texts(page, R.id.bookmark_group_title).isEmpty());
        // Besides the bookmark itself, no bookmark link remains for item 9.
        assertTrue(database.getBookmarks().isEmpty() && database.getItemBookmarks(9).isEmpty());
        assertEquals(R.drawable.ic_bookmark_outline_24dp, icon.imageResourceId);
    }
}
