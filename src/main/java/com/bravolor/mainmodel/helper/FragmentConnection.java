/*
 * Serves as the base class for the app's fragments. It declares many hooks the host activity can
 * call, with empty or fixed default bodies, so subclasses override only the ones they need. It
 * calls customizeToolbar when the fragment is both started and marked visible, whichever of the
 * two happens last. Its options menu may hold a default-start-page item whose check mark mirrors
 * the stored start page. Choosing that item saves this fragment's id and tells the activity, which
 * can then uncheck the item in other fragments through onDefaultStartPageChanged.
 */
package com.bravolor.mainmodel.helper;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.appads.AppAds;
import com.bravolor.model.R;

public abstract class FragmentConnection extends Fragment {

    /**
     * Set from outside through setFragmentCreated; this class only stores and returns it.
     */
    private boolean fragmentCreated = false;
    /**
     * Both must be true before customizeToolbar runs. isStarted is set in onStart, and isVisible
     * follows the latest setUserVisibleHint call.
     */
    private Boolean isStarted = false, isVisible = false;
    private MenuItem startPageMenuItem;

    /**
     * Used to compare against and to save the default start page.
     */
    public abstract int getFragmentId();

    public void mainActivityDestroyed() {
    }

    public void mainActivityStoped() {
    }

    public void descriptionViewAnimationFinished() {
    }

    public void removeBookmark(int bookmarkId, int position) {
    }

    public void onSelectedCategoryRemoved(Bundle categoryBundle) {
    }

    public void showCategoryItems(int position, CategoryItem categoryItem) {
    }

    public void updateBookmark(int position, Bookmark bookmark) {
    }

    public void clearBookmark() {
    }

    public void clearBookmarkItem() {
    }

    public void clearBookmarks(int position) {
    }

    public void clearBookmarkItems(int bookmarkId) {
    }

    public void clearBookmarkItems(int bookmarkId, int position) {
    }

    public void addBookmarkItem(int position, BookmarkItem bookmarkItem) {
    }

    public void deleteBookmarkItem(int bookmarkId, int itemId, int position) {
    }

    public void smartSearch(int position, String searchText) {
    }

    public void hideSearchViewKeyboard() {
    }

    /**
     * The boolean hooks return fixed defaults here: false, and true for onBackPressed. A subclass
     * overrides them to give the host a different answer.
     */
    public boolean enableFloatingActionButton() {
        return false;
    }

    public boolean checkTtsRunning() {
        return false;
    }

    public void updateViews() {
    }

    public void customizeToolbar() {
    }

    public void addBookmark(int position, Bookmark bookmark) {
    }

    public void addFavorite(int position, DictItem dictItem) {
    }

    public void addHistoryItem(int position, HistoryItem historyItem) {
    }

    public void clearFavorite() {
    }

    public void clearFavorites(int position) {
    }

    public void clearHistory() {
    }

    public void clearHistory(int position) {
    }

    public void appAdsUpdateFinished(int position, AppAds.AppAdsResult result) {
    }

    public void appAdsUpdateStarted(int position) {
    }

    public void updateDictionaryLanguage() {
    }

    public void clipboardChanged() {
    }

    public void itemDescriptionUpdated(int position, DictItem updatedDictItem) {
    }

    public void itemDescriptionRestored(int position, DictItem restoredDictItem) {
    }

    public void itemDescriptionEdited(int position, DictItem editedDictItem) {
    }

    public boolean onNavigationClicked() {
        return false;
    }

    public void deleteFavorite(int position, int itemId) {
    }

    public void itemDeleted(int position, int itemId) {
    }

    public void noteAdded(int position, NoteItem noteItem) {
    }

    public void noteDeleted(int position, NoteItem noteItem) {
    }

    public void noteUpdated(int position, NoteItem noteItem) {
    }

    public void clearNote() {
    }

    public void clearNotes(int position) {
    }

    public boolean onBackPressed() {
        return true;
    }

    public void floatingActionButtonPressed(int position) {
    }

    public boolean isFragmentCreated() {
        return fragmentCreated;
    }

    public void setFragmentCreated(boolean fragmentCreated) {
        this.fragmentCreated = fragmentCreated;
    }


    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Covers the case where the visible hint arrived before the fragment started.
        if (isVisible && isStarted)
            customizeToolbar();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.isVisible = visible;
        // Covers a fragment that was already started when it became visible; a false hint only
        // records the state.
        if (isStarted && isVisible) {
            customizeToolbar();
        }
    }

    public void onDefaultStartPageChanged(int fragmentId) {
        // Skips its own id, because the fragment that made the choice has already checked its
        // item; every other fragment unchecks its copy.
        if (getFragmentId() == fragmentId) return;
        if (startPageMenuItem != null) {
            startPageMenuItem.setChecked(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Acts only on the start-page item; the event still goes on to super afterwards.
        if (startPageMenuItem != null && item.getItemId() == startPageMenuItem.getItemId()) {
            startPageMenuItem.setChecked(true);
            Configuration.setDefaultStartPage(getContext(), getFragmentId());
            ((ComponentBox) getActivity()).onDefaultStartPageChanged(getFragmentId());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // findItem returns null when the inflated menu has no such item, and every use of
        // startPageMenuItem checks for that.
        startPageMenuItem = menu.findItem(R.id.set_default_start_page);
        if (startPageMenuItem != null) {
            startPageMenuItem.setChecked(Configuration.getDefaultStartPage(getContext()) == getFragmentId());
        }
    }
}
