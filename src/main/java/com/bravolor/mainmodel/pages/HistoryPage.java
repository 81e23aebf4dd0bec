/*
 * Shows the history rows from database.getHistoryItems through a HistoryAdapter and joins
 * ListPage's selection and action mode. A tap on a row or its checkbox toggles that row's
 * selection, and ListPage then updates the action mode. Deleting removes each selected entry's
 * history record through ListPage.deleteHistoryItem, which tells the other pages only when a
 * record was actually removed. History added or deleted elsewhere reloads the whole list.
 */
package com.bravolor.mainmodel.pages;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.HistoryAdapter;
import com.bravolor.mainmodel.helper.HistoryItem;

/**
 * Page 2: the viewed entries, last viewed first, with their view counts.
 */
public class HistoryPage extends ListPage implements HistoryAdapter.Listener {

    HistoryAdapter adapter;

    @Override
    public int getFragmentId() {
        return 2;
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        // Assigning the field lets ListPage.onDictItemClick map a row position to its entry id.
        adapter = new HistoryAdapter(getContext(), this, items = database.getHistoryItems());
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
        // ListPage reloads the list after this loop, from the confirmation dialog.
        for (int id : getSelectedItemIds()) onDeleteHistoryItems(id, true);
    }

    @Override
    public void onListItemSelect(HistoryAdapter.DictItemHolder holder) {
        adapter.toggleSelectionItem(holder);
        selectionChanged();
    }

    @Override
    public void onCheckBoxClicked(HistoryAdapter.DictItemHolder holder) {
        onListItemSelect(holder);
    }

    @Override
    public long onDeleteHistoryItems(int itemId, boolean isFromHistory) {
        // The flag plays no part here; the result is the count of deleted records.
        return deleteHistoryItem(itemId);
    }

    @Override
    public void updateViews() {
        // The adapter is null until the first load has run.
        if (adapter != null) adapter.updateStyle();
        super.updateViews();
    }

    @Override
    public void addHistoryItem(int position, HistoryItem historyItem) {
        load();
    }

    @Override
    public void itemDeleted(int position, int itemId) {
        load();
    }
}
