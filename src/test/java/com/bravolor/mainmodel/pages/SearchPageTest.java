/*
 * Searches on tab 1 without importing user data. A Russian word and an Arabic word each find their
 * entry, the search key hides the keyboard, and a click on a category row replaces the list with
 * that category's entries until back restores the earlier rows.
 */
package com.bravolor.mainmodel.pages;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest extends PageTest {

    @Test
    public void findsAnEntryByAWordOfEachLanguage() throws Exception {
        SearchPage page = page(SearchPage.class, 1, null);
        // The capitalised input must still find the lower-case title.
        page.searchView.setText("Хлеб");
        assertTrue(texts(page, R.id.dict_item_title).contains("хлеб"));
        page.searchView.setText("خبز");
        assertTrue(texts(page, R.id.dict_item_title).contains("خبز"));
    }

    @Test
    public void searchKeyHidesTheKeyboard() throws Exception {
        SearchPage page = page(SearchPage.class, 1, null);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        page.searchView.requestFocus();
        keyboard.showSoftInput(page.searchView, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        page.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void aCategoryRowListsItsEntriesAndBackReturns() throws Exception {
        SearchPage page = page(SearchPage.class, 1, null);
        int row = 0;
        while (!(page.items.get(row) instanceof CategoryItem)) row++;
        CategoryItem category = (CategoryItem) page.items.get(row);
        page.onDictItemClick(row);
        idle();
        // After the click the list holds exactly itemCount entries, each pointing back at the
        // clicked category.
        assertEquals(category.itemCount, page.items.size());
        for (DictItem item : page.items) {
            assertEquals(category.id, item.categoryItem.id);
        }
        // Back is sent to the activity and must bring the category row back into the page's items.
        page.getActivity().onBackPressed();
        idle();
        assertTrue(page.items.contains(category));
    }
}
