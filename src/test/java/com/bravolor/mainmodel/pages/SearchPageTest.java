package com.bravolor.mainmodel.pages;

import com.bravolor.model.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest extends PageTest {

    @Test
    public void findsAnEntryByAWordOfEachLanguage() throws Exception {
        SearchPage page = page(SearchPage.class, 1, null);
        page.searchView.setText("Хлеб");
        assertTrue(texts(page, R.id.dict_item_title).contains("хлеб"));
        page.searchView.setText("خبز");
        assertTrue(texts(page, R.id.dict_item_title).contains("خبز"));
    }
}
