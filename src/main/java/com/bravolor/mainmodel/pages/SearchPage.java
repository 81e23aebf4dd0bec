/*
 * Builds the search page's list either from the text in searchView or from a chosen category, and
 * keeps it current as other pages report changes. Every text change clears the category and calls
 * load. createAdapter builds a new item list and adapter from the current text and category.
 * Choosing a category sets it and loads the same way, and back undoes that. Favourite, bookmark
 * and history events either patch items in place or reload. A query that arrives before the view
 * exists waits in pendingQuery.
 */
package com.bravolor.mainmodel.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.dialogs.BookmarkManager;
import com.bravolor.mainmodel.helper.BookmarkItem;
import com.bravolor.mainmodel.helper.CategoryItem;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.HistoryItem;
import com.bravolor.mainmodel.helper.SearchAdapter;
import com.bravolor.mainmodel.helper.SearchView;
import com.bravolor.model.R;

import java.util.ArrayList;

/**
 * Page 1: the entries of both languages that match the typed text, after the matching categories
 * in category mode; with no text, the recent searches and the categories.
 */
public class SearchPage extends ListPage implements SearchAdapter.Listener, TextWatcher, TextView.OnEditorActionListener {

    /**
     * Rebuilt by each createAdapter call, and null before the first one.
     */
    SearchAdapter adapter;
    SearchView searchView;
    /**
     * The category whose entries the page lists, null while it lists search results.
     */
    CategoryItem category;
    /**
     * Text from smartSearch that arrived while searchView was null; it is applied and cleared in
     * onCreateView.
     */
    String pendingQuery;

    @Override
    public int getFragmentId() {
        return 1;
    }

    @Override
    int getLayout() {
        return R.layout.page_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout named by getLayout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        searchView = view.findViewById(R.id.page_search_view);
        searchView.addTextChangedListener(this);
        searchView.setOnEditorActionListener(this);
        if (pendingQuery != null) {
            // The watcher is already attached, so this setText runs afterTextChanged and loads
            // results for the pending text.
            searchView.setText(pendingQuery);
            pendingQuery = null;
        }
        return view;
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        // Reads searchView, so this must run only after onCreateView has set it.
        String query = searchView.getText().toString();
        items = new ArrayList<>();
        // A category listing ignores the typed text.
        if (category != null) {
            items.addAll(database.getCategoryEntries(category.id));
        } else {
            // Recent searches appear only for blank text (spaces only counts as blank) with the
            // setting on, and they come first.
            if (query.trim().isEmpty() && Configuration.isRecentSearchesEnabled(getContext())) {
                items.addAll(database.getHistoryItems());
            }
            // Matching categories go before the entries.
            if (Configuration.isCategoryModeEnabled(getContext())) {
                items.addAll(database.searchCategories(query));
            }
            // Entry matches always come last.
            items.addAll(database.search(query));
        }
        adapter = new SearchAdapter(getContext(), this, items);
        // The adapter receives the query that built the list.
        adapter.setSearchText(query);
        return adapter;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the category first means any typing leaves a category's listing.
        category = null;
        load();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void smartSearch(int position, String searchText) {
        // Without a view, the text is stored and set once onCreateView runs.
        if (searchView != null) searchView.setText(searchText);
        else pendingQuery = searchText;
    }

    @Override
    public void showCategoryItems(int position, CategoryItem categoryItem) {
        category = categoryItem;
        load();
    }

    /**
     * Back from a category's entries returns to the search results.
     */
    @Override
    public boolean onBackPressed() {
        // True means back was not handled here; with a category shown, the search results come
        // back and false reports it handled.
        if (category == null) return true;
        category = null;
        load();
        return false;
    }

    @Override
    int[] getSelectedItemIds() {
        // The selected holders are turned into entry ids by keys.
        return keys(adapter.getSelectedIds());
    }

    @Override
    void removeSelection() {
        adapter.removeSelection();
    }

    /**
     * Dictionary entries are not deleted from here: the action mode has no delete.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        // Removed after the superclass builds the menu.
        menu.removeItem(R.id.page_action_delete);
        return true;
    }

    @Override
    void deleteSelected() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDictItemClick(int position) {
        // Negative positions are ignored.
        if (position < 0) return;
        DictItem item = items.get(position);
        // Category rows go to box().showCategoryItems; other rows open their entry by id.
        if (item.type == DictItem.TYPE_CATEGORY) {
            box().showCategoryItems((CategoryItem) item);
        } else {
            open(item.id);
        }
    }

    /**
     * The adapter has already set item.favorite to the wanted state.
     */
    @Override
    public void onAddFavorite(DictItem item) {
        // favorite == 1 is the wanted state. Other pages are told only when the result says the
        // favourite was updated or deleted; any other result sends nothing.
        int result = database.updateFavorite(item.id, item.favorite == 1);
        if (result == DatabaseHelper.FAV_UPDATE) {
            box().addFavorite(getFragmentId(), item);
        } else if (result == DatabaseHelper.FAV_DELETE) {
            box().deleteFavorite(getFragmentId(), item.id);
        }
    }

    @Override
    public void onAddBookmark(DictItem item) {
        // The bookmark dialog is given just this one entry id.
        BookmarkManager.newInstance(new int[]{item.id}, BookmarkManager.ACTION_TYPE.ADD_ITEM).show(getParentFragmentManager(), "bookmark_manager");
    }

    @Override
    public void onListItemSelect(SearchAdapter.DictItemHolder itemHolder) {
        // Toggles the row, then lets ListPage update its action mode.
        adapter.toggleSelectionItem(itemHolder);
        selectionChanged();
    }

    @Override
    public void onCheckBoxClicked(SearchAdapter.DictItemHolder itemHolder) {
        onListItemSelect(itemHolder);
    }

    @Override
    public long onDeleteHistoryItems(int itemId, boolean updateCounter) {
        return deleteHistoryItem(itemId);
    }

    void setFavorite(int itemId, int favorite) {
        // Before the first createAdapter there are no rows to update.
        if (adapter == null) return;
        for (DictItem item : items) {
            // Only database entries change; a history or category row with the same id keeps its
            // value.
            if (item.id == itemId && item.type == DictItem.TYPE_FROMDB) item.favorite = favorite;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void addFavorite(int position, DictItem dictItem) {
        setFavorite(dictItem.id, 1);
    }

    @Override
    public void deleteFavorite(int position, int itemId) {
        setFavorite(itemId, 0);
    }

    @Override
    public void addBookmarkItem(int position, BookmarkItem bookmarkItem) {
        // Bookmark changes rebuild the whole list.
        load();
    }

    @Override
    public void deleteBookmarkItem(int bookmarkId, int itemId, int position) {
        load();
    }

    /**
     * Only the recent searches, shown while the box is empty, change.
     */
    @Override
    public void addHistoryItem(int position, HistoryItem historyItem) {
        // A null searchView means there is no view yet, so nothing is reloaded.
        if (searchView != null && searchView.getText().length() == 0) load();
    }

    @Override
    public void itemDeleted(int position, int itemId) {
        // Uses addHistoryItem's check, so a deletion reloads only while the box is empty.
        addHistoryItem(position, null);
    }

    /**
     * The keyboard's search key hides the keyboard.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for any other action leaves it to the default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
        box().hideSearchViewKeyboard();
        return true;
    }

    @Override
    public void hideSearchViewKeyboard() {
        // The keyboard is closed for the window that holds searchView.
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }
}
