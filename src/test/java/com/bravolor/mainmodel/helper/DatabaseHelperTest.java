/*
 * Exercises DatabaseHelper on the database the splash installs: the three results of toggling a
 * favourite, an export that an import after clearing restores exactly, the counts the clear
 * methods return, and the ids generateId picks for each source and action.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.bravolor.mainmodel.Launch;
import com.bravolor.mainmodel.dialogs.WordGeneratorManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    /**
     * The splash runs before each test so that the database exists when the helper is made.
     */
    @Before
    public void loadData() throws Exception {
        Launch.splash(null, null);
        Context context = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.newInstance(context, null);
    }

    @Test
    public void favouriteToggleGivesItsThreeResults() {
        // Two identical calls first add item 1, giving FAV_UPDATE, then remove it, giving
        // FAV_DELETE.
        assertEquals(DatabaseHelper.FAV_UPDATE, db.updateFavorite(1, false));
        assertEquals(Collections.singletonList(1), db.getFavoriteItemsId(0, 0));
        assertEquals(DatabaseHelper.FAV_DELETE, db.updateFavorite(1, false));
        assertEquals(0, db.getFavoritesCount());

        // Dropping the table through a second connection to the same file makes the next update
        // fail, which is reported as FAV_FAULT instead of an exception.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(DatabaseHelper.DATABASE_NAME).getPath(), null, 0);
        raw.execSQL("DROP TABLE favorites");
        raw.close();
        assertEquals(DatabaseHelper.FAV_FAULT, db.updateFavorite(1, false));
    }

    @Test
    public void exportThenImportGivesBackTheUsersData() throws Exception {
        db.updateFavorite(2, false);
        db.addNote(new NoteItem(3, "remember"));
        bookmark(4);
        db.addHistory(5);
        String exported = db.exportData(false).toString();

        db.clearFavorities();
        db.clearNotes();
        db.clearBookmarks();
        db.clearHistory();
        assertEquals(0, db.getFavoritesCount());

        assertTrue(db.importData(new JSONObject(exported)));
        // Equal strings show that each exported row came back, in the same order.
        assertEquals(exported, db.exportData(false).toString());
        assertEquals("remember", db.getItemNote(3).getNote());
        assertEquals(4, db.getBookmarkItems(db.getBookmarks().get(0).id).get(0).id);
        assertEquals(1, db.getItemHistoryV2(5).size());
    }

    @Test
    public void clearMethodsEmptyTheirTables() {
        db.updateFavorite(2, false);
        db.addHistory(2);
        int bookmarkId = bookmark(2);

        // Each clear returns the rows it removed: here one favourite, one history row, one
        // bookmark entry and one bookmark.
        assertEquals(1, db.clearFavorities());
        assertEquals(1, db.clearHistory());
        assertEquals(1, db.clearBookmarkItems());
        assertEquals(0, db.getBookmarkItems(bookmarkId).size());
        assertEquals(1, db.clearBookmarks());
        assertEquals(0, db.getBookmarks().size());
        assertEquals(0, db.getFavoritesCount());
    }

    /**
     * Creates a bookmark titled words, keeps the id addBookmark returns narrowed from long to int,
     * files item itemId under it and returns that id.
     */
    private int bookmark(int itemId) {
        BookmarkItem item = new BookmarkItem();
        item.bookmark = new Bookmark();
        item.bookmark.title = "words";
        item.bookmark.id = (int) db.addBookmark(item.bookmark);
        item.item = db.getItem(itemId, false, false);
        db.addBookmarkWithItem(item);
        return item.bookmark.id;
    }

    @Test
    public void generateIdPicksFromEachSource() {
        int count = db.getItemsCount();
        List<WordGenerator.SourceItem> all = new ArrayList<>();
        all.add(new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.ALL));
        // With ALL as source, NEXT from 1 gives 2, NEXT from the last id wraps to 1 and PREVIOUS
        // from 1 wraps to count; RANDOM from 7 is asserted to give some other id.
        assertEquals(2, db.generateId(all, WordGeneratorManager.ACTION_TYPE.TYPE_NEXT, 1));
        assertEquals(1, db.generateId(all, WordGeneratorManager.ACTION_TYPE.TYPE_NEXT, count));
        assertEquals(count, db.generateId(all, WordGeneratorManager.ACTION_TYPE.TYPE_PREVIOUS, 1));
        assertNotEquals(7, db.generateId(all, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, 7));

        List<WordGenerator.SourceItem> favorites = new ArrayList<>();
        favorites.add(new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.FAVORITE));
        // An empty favourites source gives -1; with item 9 as the only favourite, RANDOM must give
        // 9.
        assertEquals(-1, db.generateId(favorites, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, 0));
        db.updateFavorite(9, false);
        assertEquals(9, db.generateId(favorites, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, 0));

        List<WordGenerator.SourceItem> history = new ArrayList<>();
        history.add(new WordGenerator.HistorySourceItem());
        db.addHistory(11);
        assertEquals(11, db.generateId(history, WordGeneratorManager.ACTION_TYPE.TYPE_NEXT, 0));
    }
}
