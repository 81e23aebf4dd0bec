/*
 * Lists the bookmarks on a ListPage, or the entries of one bookmark, with the bookmark field
 * choosing the level. createAdapter reads the bookmarks from the database each time it runs and
 * matches the shown bookmark against the fresh list. A bookmark that no longer exists therefore
 * sends the page back to the bookmark list. Deletions are passed to the host after the database
 * confirms them. Changes reported by other pages reload the page instead of patching adapter
 * positions.
 */
package com.bravolor.mainmodel.pages;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.dialogs.SimpleBookmarkManager;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.BookmarkAdapter;
import com.bravolor.mainmodel.helper.BookmarkItem;
import com.bravolor.mainmodel.helper.BookmarkItemAdapter;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.model.R;

import java.util.List;

/**
 * Page 5: the bookmarks; a tap on one lists its entries, and back returns to the bookmarks. A long
 * press renames a bookmark; the menu makes a new one, or edits or deletes the one whose entries
 * show.
 */
public class BookmarkPage extends ListPage implements BookmarkAdapter.Listener {

    List<Bookmark> bookmarks;
    BookmarkAdapter bookmarkAdapter;
    BookmarkItemAdapter itemAdapter;
    /**
     * The bookmark whose entries show; null while the bookmarks show.
     */
    Bookmark bookmark;

    @Override
    public int getFragmentId() {
        return 5;
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        // Cleared first so that on the bookmark level itemAdapter is null; updateViews relies on
        // this before restyling.
        itemAdapter = null;
        bookmarks = database.getBookmarks();
        // The shown bookmark is looked up in the fresh list by equals, so the field then holds the
        // freshly read copy. If the lookup gives -1, the page falls back to the bookmark list.
        int index = bookmarks.indexOf(bookmark);
        bookmark = index < 0 ? null : bookmarks.get(index);
        if (bookmark == null) {
            bookmarkAdapter = new BookmarkAdapter(getContext(), this, bookmarks);
            return bookmarkAdapter;
        }
        // The entries go into ListPage's items as well as into the adapter, so both work on the
        // same list.
        itemAdapter = new BookmarkItemAdapter(getContext(), this, items = database.getBookmarkItems(bookmark.id));
        return itemAdapter;
    }

    void show(Bookmark bookmark) {
        this.bookmark = bookmark;
        load();
        // The options menu is rebuilt so that onPrepareOptionsMenu shows or hides edit and delete
        // for the new level.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * An entry opened from a bookmark's list: random, next and previous then walk that bookmark.
     */
    @Override
    void open(int itemId) {
        // bookmark must be non-null here; the id is stored before super.open, so it is already set
        // when the entry opens.
        Configuration.setLastBookmarkSource(getContext(), bookmark.id);
        super.open(itemId);
    }

    @Override
    public boolean onBackPressed() {
        // On the bookmark list the press is left alone and true is returned; on the entries level
        // it goes up one level and returns false.
        if (bookmark == null) return true;
        show(null);
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.page_bookmark_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Edit and delete act on the shown bookmark, so they only appear on the entries level.
        menu.findItem(R.id.page_edit_bookmark).setVisible(bookmark != null);
        menu.findItem(R.id.page_delete_bookmark).setVisible(bookmark != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.page_new_bookmark) {
            SimpleBookmarkManager.show(getActivity(), SimpleBookmarkManager.TYPE_NEW, null);
        } else if (item.getItemId() == R.id.page_edit_bookmark) {
            SimpleBookmarkManager.show(getActivity(), SimpleBookmarkManager.TYPE_EDIT, bookmark);
        } else if (item.getItemId() == R.id.page_delete_bookmark) {
            // The id is copied before the dialog opens, so the confirmation deletes the bookmark
            // that was shown when the menu was used.
            final int id = bookmark.id;
            Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, getContext(), true, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If no row was deleted, the page stays as it is and the host is not told.
                    if (database.deleteBookmark(id) == 0) return;
                    show(null);
                    // The host passes the removal on to the other pages after this page has gone
                    // back to the list.
                    box().removeBookmark(getFragmentId(), id);
                }
            });
        }
        // All three menu branches also fall through to the parent's handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateResultLayout() {
        // The count comes from whichever adapter the current level uses.
        updateResultLayout(recyclerView.getAdapter().getItemCount());
    }

    @Override
    public void onBookmarkItemClicked(int position) {
        // A negative position is ignored, so only a real row opens its bookmark.
        if (position >= 0) show(bookmarks.get(position));
    }

    @Override
    public void onCheckBoxClicked(BookmarkItemAdapter.DictItemHolder holder) {
        itemAdapter.toggleSelectionItem(holder);
        selectionChanged();
    }

    /**
     * A long press selects in the same way as a checkbox tap, which includes the selection update.
     */
    @Override
    public void onListItemSelect(BookmarkItemAdapter.DictItemHolder holder) {
        onCheckBoxClicked(holder);
    }

    @Override
    public boolean onRenameBookmark(Bookmark item) {
        // The update date is set in Unix seconds, cast to int, before saving; the rename counts as
        // done only if at least one row changed.
        item.updateDate = (int) (System.currentTimeMillis() / 1000);
        return database.updateBookmark(item) > 0;
    }

    @Override
    public long onDeleteBookmarkItem(int itemId, int bookmarkItemId, boolean isMultiItem) {
        // Deletes from the shown bookmark only. The host is told only when a row went, and the
        // count is returned so the caller can see whether anything happened.
        long deleted = database.deleteBookmarkItem(bookmark.id, itemId);
        if (deleted > 0) box().deleteBookmarkItem(getFragmentId(), bookmark.id, itemId);
        return deleted;
    }

    @Override
    int[] getSelectedItemIds() {
        // The ids are taken from the selected entries in the order the adapter returns them.
        List<DictItem> selected = itemAdapter.getSelectedIds();
        int[] ids = new int[selected.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = selected.get(i).id;
        return ids;
    }

    @Override
    void removeSelection() {
        itemAdapter.removeSelection();
    }

    @Override
    void deleteSelected() {
        // Each selected entry goes through the single-delete path, so the host is told once per
        // deleted entry; the last two arguments are not read there.
        for (int id : getSelectedItemIds()) onDeleteBookmarkItem(id, 0, true);
    }

    @Override
    public void updateViews() {
        if (bookmarkAdapter != null) bookmarkAdapter.updateStyle();
        if (itemAdapter != null) itemAdapter.updateStyle();
        super.updateViews();
    }

    @Override
    public void addBookmark(int position, Bookmark bookmark) {
        // Each change from elsewhere reloads the whole current level from the database.
        load();
    }

    @Override
    public void updateBookmark(int position, Bookmark bookmark) {
        load();
    }

    @Override
    public void addBookmarkItem(int position, BookmarkItem bookmarkItem) {
        load();
    }

    @Override
    public void deleteBookmarkItem(int bookmarkId, int itemId, int position) {
        load();
    }
}
