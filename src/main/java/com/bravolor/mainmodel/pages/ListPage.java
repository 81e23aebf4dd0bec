package com.bravolor.mainmodel.pages;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.dialogs.BookmarkManager;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.model.R;

import java.util.List;

/**
 * What the list pages share: a list with its empty-result text, a tap that opens the entry in the
 * description pane, and the selection action mode, whose actions delete the selected rows, add
 * their entries to bookmarks or export them.
 */
abstract class ListPage extends Page implements ActionMode.Callback {

    DatabaseHelper database;
    RecyclerView recyclerView;
    TextView emptyView;
    ActionMode actionMode;
    /**
     * The entries of the rows, on the pages whose rows are entries.
     */
    List<DictItem> items;

    /**
     * A new adapter over the page's rows, read from the database.
     */
    abstract RecyclerView.Adapter<?> createAdapter();

    /**
     * Ids of the dictionary entries of the selected rows, one per row.
     */
    abstract int[] getSelectedItemIds();

    abstract void removeSelection();

    /**
     * Deletes the records of the selected rows.
     */
    abstract void deleteSelected();

    int getLayout() {
        return R.layout.page_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = DatabaseHelper.newInstance(getContext(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        recyclerView = view.findViewById(R.id.page_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = view.findViewById(R.id.page_empty_result);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load();
    }

    /**
     * Reads the list again. A page without a view reads it when it makes one.
     */
    void load() {
        if (getView() == null) return;
        if (actionMode != null) actionMode.finish();
        RecyclerView.Adapter<?> adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        updateResultLayout(adapter.getItemCount());
    }

    public void updateResultLayout(int count) {
        emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    void open(int itemId) {
        box().showDescription(itemId);
    }

    public void onDictItemClick(int position) {
        if (position >= 0) open(items.get(position).id);
    }

    ComponentBox box() {
        return (ComponentBox) getActivity();
    }

    /**
     * Starts the action mode with the first selected row and ends it with the last; its title is
     * the count. The rebind shows or hides the checkboxes of all rows.
     */
    void selectionChanged() {
        recyclerView.getAdapter().notifyDataSetChanged();
        int count = getSelectedItemIds().length;
        if (count == 0) {
            if (actionMode != null) actionMode.finish();
            return;
        }
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        actionMode.setTitle(String.valueOf(count));
    }

    static int[] keys(SparseBooleanArray ids) {
        int[] keys = new int[ids.size()];
        for (int i = 0; i < keys.length; i++) keys[i] = ids.keyAt(i);
        return keys;
    }

    /**
     * Rebinds the rows; pages whose adapters keep a text style update it first.
     */
    @Override
    public void updateViews() {
        if (recyclerView != null && recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * A clear or a restore in the settings: the page reads its list again.
     */
    @Override
    public void clearFavorites(int position) {
        load();
    }

    @Override
    public void clearHistory(int position) {
        load();
    }

    @Override
    public void clearNotes(int position) {
        load();
    }

    @Override
    public void clearBookmarks(int position) {
        load();
    }

    @Override
    public void clearBookmarkItem() {
        load();
    }

    @Override
    public void removeBookmark(int bookmarkId, int position) {
        load();
    }

    /**
     * Deletes the entry's recent search; the other pages hear of it.
     */
    long deleteHistoryItem(int itemId) {
        long deleted = database.deleteHistoryItem(itemId);
        if (deleted > 0) box().itemDeleted(getFragmentId(), itemId);
        return deleted;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.page_action_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.page_action_delete) {
            Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, getContext(), false, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected();
                    load();
                }
            });
            return true;
        }
        if (item.getItemId() == R.id.page_action_add_to_bookmarks) {
            BookmarkManager.newInstance(getSelectedItemIds(), BookmarkManager.ACTION_TYPE.ADD_ITEMS).show(getParentFragmentManager(), "bookmark_manager");
        } else if (item.getItemId() == R.id.page_action_export) {
            DialogExport.newInstance(getSelectedItemIds()).show(getParentFragmentManager(), "export_dialog");
        }
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        removeSelection();
    }
}
