/*
 * Lists the favourite entries through a FavoriteAdapter built from the ids the database returns,
 * and plugs that adapter into ListPage's selection and action mode. A tap on a row or its checkbox
 * toggles that row's selection, and ListPage then starts, retitles or ends the action mode.
 * Deleting clears the favourite flag for each selected id and tells the other pages through the
 * activity. When a favourite is added or removed elsewhere, the whole list is read again rather
 * than patched at the given position.
 */
package com.bravolor.mainmodel.pages;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.FavoriteAdapter;

import java.util.List;

/**
 * Page 3: the favourite entries, newest first.
 */
public class FavoritePage extends ListPage implements FavoriteAdapter.Listener {

    FavoriteAdapter adapter;

    @Override
    public int getFragmentId() {
        return 3;
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        // The ids come back boxed, so they are copied into an int array for getItems.
        List<Integer> ids = database.getFavoriteItemsId(0, 0);
        int[] favoriteIds = new int[ids.size()];
        for (int i = 0; i < favoriteIds.length; i++) favoriteIds[i] = ids.get(i);
        // Assigning the field lets ListPage.onDictItemClick map a row position to its entry id,
        // using the same list the adapter shows.
        adapter = new FavoriteAdapter(getContext(), this, items = database.getItems(favoriteIds, false, false));
        return adapter;
    }

    @Override
    int[] getSelectedItemIds() {
        return keys(adapter.getSelectedIds());
    }

    @Override
    void removeSelection() {
        adapter.removeSelection();
    }

    @Override
    void deleteSelected() {
        // Refresh is true so each removal is broadcast; ListPage reloads this page after
        // deleteSelected returns.
        for (int id : getSelectedItemIds()) onDeleteFavorite(id, true);
    }

    /**
     * The favourite is a toggle in the database; the other pages hear of the removal.
     */
    @Override
    public long onDeleteFavorite(int itemId, boolean refresh) {
        // Any result other than FAV_DELETE returns 0 and skips the broadcast.
        if (database.updateFavorite(itemId, false) != DatabaseHelper.FAV_DELETE) return 0;
        if (refresh) box().deleteFavorite(getFragmentId(), itemId);
        return 1;
    }

    @Override
    public void onListItemSelect(FavoriteAdapter.DictItemHolder holder) {
        adapter.toggleSelectionItem(holder);
        selectionChanged();
    }

    @Override
    public void onCheckBoxClicked(FavoriteAdapter.DictItemHolder holder) {
        onListItemSelect(holder);
    }

    @Override
    public void updateViews() {
        // The adapter is null until the first load has run.
        if (adapter != null) adapter.updateStyle();
        super.updateViews();
    }

    @Override
    public void addFavorite(int position, DictItem dictItem) {
        load();
    }

    @Override
    public void deleteFavorite(int position, int itemId) {
        load();
    }
}
