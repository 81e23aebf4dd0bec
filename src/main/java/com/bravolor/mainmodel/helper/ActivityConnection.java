/*
 * Abstract AppCompatActivity base that declares one abstract method, getFragmentId, and gives
 * every other method an empty body. Subclasses override only the favorites, bookmark, history,
 * note, item and search callbacks they handle, and calls to the rest do nothing. Most callbacks
 * take an int fragmentId as their first argument, alongside the changed item, id or position.
 */
package com.bravolor.mainmodel.helper;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ActivityConnection extends AppCompatActivity {

	/**
	 * The only member a subclass must implement; every other method here can be called even when
	 * it is not overridden.
	 */
	public abstract int getFragmentId();
	public void clearFavorites(int fragmentId){}
	public void deleteFavorite(int fragmentId, int id){}
	public void clearHistory(){}
	public void clearHistory(int fragmentId){}
	public void clearBookmarks(int fragmentId){}
	public void addBookmark(int fragmentId,Bookmark item){}
	public void updateBookmark(int fragmentId,Bookmark item){}
	public void removeBookmark(int fragmentId,int id){}
	public void clearBookmarkItems(int fragmentId){}
	public void clearBookmarkItems(int fragmentId,int bookmarkId){}
	public void addFavorite(int fragmentId,DictItem item){}
	public void addBookmarkItem(int fragmentId,BookmarkItem item){}
    public void deleteBookmarkItem(int fragmentId,int id,int position){}
	public void addHistoryItem(int fragmentId,HistoryItem item){}
	public void clearFavorite(){}
	public void clearBookmark(){}
	public void clearBookmarkItem(){}
	public void hideSearchViewKeyboard(){}
	public void updateViews(){}
	public void noteDeleted(int fragmentId,NoteItem noteItem){}
	public void noteUpdated(int fragmentId,NoteItem noteItem){}
    public void itemDeleted(int fragmentId,int position){}
    public void itemDescriptionUpdated(int fragmentId,DictItem item){}
    public void itemDescriptionRestored(int fragmentId,DictItem item){}
    public void itemDescriptionEdited(int fragmentId,DictItem item){}
	public void noteAdded(int fragmentId,NoteItem noteItem){}
	public void clearNotes(int fragmentId){}
	public void clearNote(){}
	public void smartSearch(int fragmentId,String query){}
	public void swipeToSearchPage(){}
}
