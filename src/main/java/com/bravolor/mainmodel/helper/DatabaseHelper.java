package com.bravolor.mainmodel.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.dialogs.WordGeneratorManager;
import com.bravolor.model.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

/**
 * The app's database: the dictionary (items, categories) and the user's favourites, history,
 * notes and bookmarks, in one SQLite file that is unpacked from assets/dictionary.db.gzip on the
 * first start (data/schema.sql holds the schema, data/make-data.py builds the file). One instance
 * per process, from newInstance. Dates are seconds since the epoch. A failing query is reported
 * to databaseErrorListener and answers an empty result.
 */
public class DatabaseHelper {
    private static final String TAG = "DatabaseHelper";

    public static final String DATABASE_NAME = "dictionary.db";
    // gzip'd SQLite; not named .gz, since aapt unpacks .gz assets when it packages them
    public static final String DATA_FILE = "dictionary.db.gzip";
    public static final int DATABASE_VERSION = 1;
    // Written to backups as "version"; the settings screen shows it divided by 10.
    public static final int BACKUP_VERSION = 10;

    // updateFavorite results
    public static final int FAV_DELETE = 0;
    public static final int FAV_UPDATE = 1;
    public static final int FAV_FAULT = -1;

    // onErrorOccurred codes
    public static final int ERROR_NO_SPACE = 1;
    public static final int ERROR_COPY_FAILED = 2;

    /**
     * True while the data file is being unpacked.
     */
    public static volatile boolean isTaskIsRunning = false;

    /**
     * Follows the unpacking of the data file. Every call arrives on the main thread.
     */
    public interface OnDataBaseLoadListener {
        int getCurrentProgress();

        int getMaxSize();

        String getMessage();

        String getProgressValue_1();

        String getProgressValue_2();

        void onCanceled();

        void onCompleted();

        void onEnd();

        void onErrorOccurred(int errorCode);

        void onProgressUpdate(long percentage, long count);

        void onStart(long contentLength, int size);

        void setMessage(String message);
    }

    private static DatabaseHelper instance;

    public MainActivity.DatabaseErrorListener databaseErrorListener;

    private final Context context;
    private final Handler mainHandler;
    private OnDataBaseLoadListener loadListener;
    private SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Gives the one instance of the application. With a listener it also makes sure the database
     * is in place: it reports onEnd when it is, and otherwise unpacks the data file on a worker
     * thread.
     */
    public static synchronized DatabaseHelper newInstance(Context context, OnDataBaseLoadListener listener) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            if (instance != null) {
                instance.closeDatabase();
            }
            instance = new DatabaseHelper(application);
        }
        if (listener != null) {
            instance.load(listener);
        }
        return instance;
    }

    // ---------------------------------------------------------------- loading

    private void load(OnDataBaseLoadListener listener) {
        loadListener = listener;
        if (isTaskIsRunning) {
            return;
        }
        if (isDatabaseInPlace()) {
            mainHandler.post(() -> loadListener.onEnd());
            return;
        }

        final long size = Long.parseLong(context.getString(R.string.datafile_decompressed_size));
        if (size > Configuration.getAvailableInternalMemorySize()) {
            postError(ERROR_NO_SPACE);
            return;
        }

        isTaskIsRunning = true;
        new Thread(() -> unpack(size), "database-unpack").start();
    }

    private boolean isDatabaseInPlace() {
        synchronized (this) {
            if (database != null && database.isOpen()) {
                return true;
            }
        }
        File file = context.getDatabasePath(DATABASE_NAME);
        if (!file.exists()) {
            return false;
        }
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            int version = db.getVersion();
            db.close();
            return version == DATABASE_VERSION;
        } catch (Exception e) {
            Log.w(TAG, "database not usable, unpacking it again", e);
            return false;
        }
    }

    /**
     * Runs on the worker thread: gunzips the data file into a temporary file beside the database
     * and then renames it, so a broken copy never counts as in place.
     */
    private void unpack(final long size) {
        mainHandler.post(() -> {
            loadListener.onStart(size, 100);
            loadListener.setMessage(context.getString(R.string.database_file_copying_message));
        });

        File target = context.getDatabasePath(DATABASE_NAME);
        File temp = new File(target.getPath() + ".tmp");
        try {
            target.getParentFile().mkdirs();
            InputStream in = new GZIPInputStream(context.getAssets().open(DATA_FILE));
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long count = 0;
                int lastPercentage = -1;
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    count += read;
                    final int percentage = (int) Math.min(100, count * 100 / Math.max(1, size));
                    if (percentage != lastPercentage) {
                        lastPercentage = percentage;
                        final long done = count;
                        mainHandler.post(() -> loadListener.onProgressUpdate(percentage, done));
                    }
                }
            } finally {
                in.close();
                out.close();
            }

            synchronized (this) {
                closeDatabase();
                SQLiteDatabase.deleteDatabase(target);
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot rename " + temp + " to " + target);
                }
                int version = getDatabase().getVersion();
                if (version != DATABASE_VERSION) {
                    throw new IOException("unexpected database version " + version);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "unpacking " + DATA_FILE + " failed", e);
            temp.delete();
            postError(ERROR_COPY_FAILED);
            return;
        }

        mainHandler.post(() -> {
            loadListener.setMessage(context.getString(R.string.database_file_copying_done));
            isTaskIsRunning = false;
            loadListener.onCompleted();
        });
    }

    private void postError(final int errorCode) {
        mainHandler.post(() -> {
            isTaskIsRunning = false;
            loadListener.onErrorOccurred(errorCode);
        });
    }

    // ---------------------------------------------------------------- connection

    private synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    /**
     * Closes the connection; the next query opens it again.
     */
    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private void reportError(Exception e) {
        Log.e(TAG, "database error", e);
        final MainActivity.DatabaseErrorListener listener = databaseErrorListener;
        if (listener != null) {
            mainHandler.post(() -> {
                listener.onErrorOccured();
                listener.onShowErrorMessage();
            });
        }
    }

    /**
     * What work gives; when it fails, the failure is reported and onFailure given instead.
     */
    private <T> T guard(T onFailure, Callable<T> work) {
        try {
            return work.call();
        } catch (Exception e) {
            reportError(e);
            return onFailure;
        }
    }

    /**
     * Runs work in a transaction, kept when work returns and rolled back when it throws; the
     * failure goes on to the caller.
     */
    private <T> T inTransaction(Callable<T> work) throws Exception {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            T result = work.call();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes one row of a query.
     */
    private interface RowHandler {
        void handle(Cursor c) throws Exception;
    }

    /**
     * Makes a result of one row of a query; null leaves the row out.
     */
    private interface RowReader<T> {
        T read(Cursor c);
    }

    /**
     * Runs the query and hands each row to handler; a failure goes on to the caller.
     */
    private void forEachRow(String sql, String[] args, RowHandler handler) throws Exception {
        Cursor c = getDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                handler.handle(c);
            }
        } finally {
            c.close();
        }
    }

    /**
     * The rows of the query as reader makes them. A failure is reported and ends the list where
     * it happened.
     */
    private <T> List<T> queryList(String sql, String[] args, RowReader<T> reader) {
        List<T> result = new ArrayList<>();
        try {
            forEachRow(sql, args, c -> {
                T row = reader.read(c);
                if (row != null) {
                    result.add(row);
                }
            });
        } catch (Exception e) {
            reportError(e);
        }
        return result;
    }

    /**
     * The first row of the query as reader makes it; null when there is none or on a failure.
     */
    private <T> T queryFirst(String sql, String[] args, RowReader<T> reader) {
        List<T> rows = queryList(sql, args, reader);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first column of the first row as a number, -1 when there is no row (a COUNT always has
     * one); a failure goes on to the caller.
     */
    private int queryInt(String sql, String[] args) {
        Cursor c = getDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * "IN (?,...)" for the ids, which go to args.
     */
    private static String inIds(List<Integer> ids, List<String> args) {
        for (Integer id : ids) {
            args.add(String.valueOf(id));
        }
        return "IN (" + placeholders(ids.size()) + ")";
    }

    // ---------------------------------------------------------------- items

    private static final String ITEM_QUERY = "SELECT i.id, i.title, i.body, i.lang, i.is_edited, i.is_added, i.category_id, c.title,"
            + " f.date, n.note, n.position,"
            + " (SELECT COUNT(*) FROM bookmark_items bi WHERE bi.item_id = i.id)"
            + " FROM items i LEFT JOIN categories c ON c.id = i.category_id"
            + " LEFT JOIN favorites f ON f.item_id = i.id"
            + " LEFT JOIN notes n ON n.item_id = i.id";

    private static CategoryItem newCategory(int id, String title) {
        CategoryItem category = new CategoryItem();
        category.id = id;
        ((DictItem) category).id = id;
        category.title = title;
        category.type = DictItem.TYPE_CATEGORY;
        return category;
    }

    /**
     * Reads a row of ITEM_QUERY. With withDescription rawDescription gets the body as plain text,
     * and with withNote the entry's note goes above or below it as its position says.
     */
    private DictItem readItem(Cursor c, boolean withDescription, boolean withNote) {
        DictItem item = new DictItem();
        item.type = DictItem.TYPE_FROMDB;
        item.id = c.getInt(0);
        item.title = c.getString(1);
        item.body = c.getBlob(2);
        item.lang = c.getInt(3);
        item.isEdited = c.getInt(4) != 0;
        item.isAdded = c.getInt(5) != 0;
        if (c.getInt(6) != 0) {
            item.categoryItem = newCategory(c.getInt(6), c.getString(7));
        }
        item.favorite = c.isNull(8) ? 0 : 1;
        item.favoriteDate = c.isNull(8) ? 0 : c.getInt(8);
        item.hasNote = !c.isNull(9);
        item.bookmarkCount = c.getInt(11);

        if (withDescription) {
            String description = plainText(bodyText(item));
            if (withNote && item.hasNote) {
                if (c.getInt(10) == NoteItem.POSITION_ON_TOP) {
                    description = c.getString(9) + "\n\n" + description;
                } else {
                    description = description + "\n\n" + c.getString(9);
                }
            }
            item.rawDescription = description;
        }
        return item;
    }

    /**
     * The DSL text of an entry: gunzipped when the flavour compresses bodies, as stored for edited
     * and added entries.
     */
    private String bodyText(DictItem item) {
        if (item.body == null) {
            return "";
        }
        if (context.getResources().getBoolean(R.bool.compressor_support) && !item.isEdited && !item.isAdded) {
            try {
                return Helper.decompress(item.body);
            } catch (Exception e) {
                Log.e(TAG, "cannot decompress the body of item " + item.id, e);
                return "";
            }
        }
        return new String(item.body, Charset.forName("UTF-8"));
    }

    /**
     * DSL markup to plain text: tags and link marks dropped, backslash escapes resolved.
     */
    private static String plainText(String dsl) {
        return dsl.replaceAll("(?<!\\\\)\\[[^\\]]*\\]", "")
                .replace("<<", "")
                .replace(">>", "")
                .replaceAll("\\\\(.)", "$1")
                .trim();
    }

    public int getItemsCount() {
        return guard(0, () -> queryInt("SELECT COUNT(*) FROM items", null));
    }

    /**
     * The entry with this id (the caller draws the id), with its favourite flag and body; null if
     * there is none.
     */
    public DictItem getRandomItem(int id) {
        return getItem(id, false, false);
    }

    public DictItem getItem(int id, boolean withDescription, boolean withNote) {
        return queryFirst(ITEM_QUERY + " WHERE i.id = ?", args(id), c -> readItem(c, withDescription, withNote));
    }

    /**
     * The entries with these ids, in the order of ids; unknown ids are left out.
     */
    public List<DictItem> getItems(int[] ids, boolean withDescription, boolean withNote) {
        List<DictItem> result = new ArrayList<>();
        if (ids == null || ids.length == 0) {
            return result;
        }
        try {
            String[] args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                args[i] = String.valueOf(ids[i]);
            }
            Map<Integer, DictItem> found = new HashMap<>();
            forEachRow(ITEM_QUERY + " WHERE i.id IN (" + placeholders(ids.length) + ")", args, c -> {
                DictItem item = readItem(c, withDescription, withNote);
                found.put(item.id, item);
            });
            for (int id : ids) {
                if (found.containsKey(id)) {
                    result.add(found.get(id));
                }
            }
        } catch (Exception e) {
            reportError(e);
        }
        return result;
    }

    /**
     * Lower case, ё as е, without Arabic diacritics and tatweel: the form of items.search_title.
     */
    public static String searchForm(String text) {
        return text.toLowerCase().replace('ё', 'е').replaceAll("[\u0640\u064B-\u0652\u0670]", "").trim();
    }

    private static String escapeLike(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * Entries of both languages whose title starts with the query, then those that hold it
     * elsewhere; at most 100. Each carries its favourite, note, category and bookmarks.
     */
    public List<DictItem> search(String query) {
        List<DictItem> result = new ArrayList<>();
        String text = searchForm(query);
        if (text.isEmpty()) {
            return result;
        }
        try {
            String prefix = escapeLike(text) + "%";
            forEachRow(ITEM_QUERY + " WHERE i.search_title LIKE ? ESCAPE '\\'"
                            + " ORDER BY (i.search_title LIKE ? ESCAPE '\\') DESC, i.search_title, i.id LIMIT 100",
                    args("%" + prefix, prefix), c -> result.add(readItem(c, false, false)));
            for (DictItem item : result) {
                if (item.bookmarkCount > 0) {
                    item.bookmarkList = getItemBookmarks(item.id);
                }
            }
        } catch (Exception e) {
            reportError(e);
        }
        return result;
    }

    /**
     * The entries of a category, by language and title.
     */
    public List<DictItem> getCategoryEntries(int categoryId) {
        return queryList(ITEM_QUERY + " WHERE i.category_id = ? ORDER BY i.lang, i.search_title",
                args(categoryId), c -> readItem(c, false, false));
    }

    // ---------------------------------------------------------------- favourites

    public int getFavoritesCount() {
        return guard(0, () -> queryInt("SELECT COUNT(*) FROM favorites f JOIN items i ON i.id = f.item_id", null));
    }

    /**
     * Ids of the favourites, newest first, from offset; limit 0 means all.
     */
    public List<Integer> getFavoriteItemsId(int offset, int limit) {
        return queryList("SELECT f.item_id FROM favorites f JOIN items i ON i.id = f.item_id"
                        + " ORDER BY f.date DESC, f.item_id DESC LIMIT ? OFFSET ?",
                args(limit == 0 ? -1 : limit, offset), c -> c.getInt(0));
    }

    /**
     * Toggles the entry's favourite: FAV_DELETE when it was one and is removed, FAV_UPDATE when it
     * is added (or, with addOnly, already one), FAV_FAULT on failure.
     */
    public int updateFavorite(int itemId, boolean addOnly) {
        String[] idArg = args(itemId);
        return guard(FAV_FAULT, () -> inTransaction(() -> {
            if (queryInt("SELECT COUNT(*) FROM favorites WHERE item_id = ?", idArg) > 0) {
                if (addOnly) {
                    return FAV_UPDATE;
                }
                getDatabase().delete("favorites", "item_id = ?", idArg);
                return FAV_DELETE;
            }
            ContentValues values = new ContentValues();
            values.put("item_id", itemId);
            values.put("date", now());
            return getDatabase().insert("favorites", null, values) < 0 ? FAV_FAULT : FAV_UPDATE;
        }));
    }

    // ---------------------------------------------------------------- categories

    /**
     * The categories with these ids, with their item and sub-category counts.
     */
    public List<CategoryItem> getCategories(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> args = new ArrayList<>();
        String inIds = inIds(ids, args);
        return queryList("SELECT c.id, c.parent_id, c.title, c.has_icon, c.is_new, c.is_updated,"
                        + " (SELECT COUNT(*) FROM items i WHERE i.category_id = c.id),"
                        + " (SELECT COUNT(*) FROM categories s WHERE s.parent_id = c.id)"
                        + " FROM categories c WHERE c.id " + inIds + " ORDER BY c.id",
                args.toArray(new String[0]), c -> {
                    CategoryItem category = newCategory(c.getInt(0), c.getString(2));
                    category.parentId = c.getInt(1);
                    category.hasIcon = c.getInt(3) != 0;
                    category.isNew = c.getInt(4) != 0;
                    category.isUpdated = c.getInt(5) != 0;
                    category.itemCount = c.getInt(6);
                    category.folderCount = c.getInt(7);
                    return category;
                });
    }

    /**
     * The categories whose title holds the query in search form; all of them for an empty query.
     * SQLite's lower() knows ASCII only, so the titles are compared here.
     */
    public List<CategoryItem> searchCategories(String query) {
        String text = searchForm(query);
        return getCategories(queryList("SELECT id, title FROM categories ORDER BY id", null,
                c -> searchForm(c.getString(1)).contains(text) ? c.getInt(0) : null));
    }

    // ---------------------------------------------------------------- bookmarks

    private static final String BOOKMARK_QUERY = "SELECT b.id, b.title, b.color, b.create_date, b.update_date,"
            + " (SELECT COUNT(*) FROM bookmark_items bi WHERE bi.bookmark_id = b.id)"
            + " FROM bookmarks b";

    private List<Bookmark> queryBookmarks(String where, String[] args) {
        return queryList(BOOKMARK_QUERY + where + " ORDER BY b.id DESC", args, c -> {
            Bookmark bookmark = new Bookmark();
            bookmark.id = c.getInt(0);
            bookmark.title = c.getString(1);
            bookmark.color = c.getInt(2);
            bookmark.createDate = c.getInt(3);
            bookmark.updateDate = c.getInt(4);
            bookmark.itemsCount = c.getInt(5);
            return bookmark;
        });
    }

    /**
     * All bookmarks, newest first, with their item counts.
     */
    public List<Bookmark> getBookmarks() {
        return queryBookmarks("", null);
    }

    public List<Bookmark> getBookmarks(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> args = new ArrayList<>();
        return queryBookmarks(" WHERE b.id " + inIds(ids, args), args.toArray(new String[0]));
    }

    /**
     * The bookmarks that hold the entry.
     */
    public List<Bookmark> getItemBookmarks(int itemId) {
        return queryBookmarks(" WHERE b.id IN (SELECT bookmark_id FROM bookmark_items WHERE item_id = ?)", args(itemId));
    }

    /**
     * The new bookmark's id, or -1.
     */
    public long addBookmark(Bookmark bookmark) {
        return guard(-1L, () -> {
            ContentValues values = new ContentValues();
            values.put("title", bookmark.title);
            values.put("color", bookmark.color);
            values.put("create_date", bookmark.createDate);
            values.put("update_date", bookmark.updateDate);
            return getDatabase().insert("bookmarks", null, values);
        });
    }

    /**
     * Stores the bookmark's title, colour and update date; gives the rows changed.
     */
    public int updateBookmark(Bookmark bookmark) {
        return guard(0, () -> {
            ContentValues values = new ContentValues();
            values.put("title", bookmark.title);
            values.put("color", bookmark.color);
            values.put("update_date", bookmark.updateDate);
            return getDatabase().update("bookmarks", values, "id = ?", args(bookmark.id));
        });
    }

    /**
     * The entries of the bookmark, last added first, each with its bookmark row id and date.
     */
    public List<DictItem> getBookmarkItems(int bookmarkId) {
        return queryList("SELECT item_id, id, date FROM bookmark_items WHERE bookmark_id = ?"
                + " ORDER BY date DESC, id DESC", args(bookmarkId), c -> {
            DictItem item = getItem(c.getInt(0), false, false);
            if (item != null) {
                item.bookmarkItemId = c.getInt(1);
                item.bookmarkDate = c.getInt(2);
            }
            return item;
        });
    }

    /**
     * Puts item.item into item.bookmark and sets item.id to the new row; false if the bookmark
     * already holds it or the insert fails.
     */
    public boolean addBookmarkWithItem(BookmarkItem item) {
        return guard(false, () -> {
            ContentValues values = new ContentValues();
            values.put("bookmark_id", item.bookmark.id);
            values.put("item_id", item.item.id);
            values.put("date", now());
            long id = getDatabase().insertWithOnConflict("bookmark_items", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (id <= 0) {
                return false;
            }
            item.id = (int) id;
            return true;
        });
    }

    /**
     * Takes the entry out of the bookmark; gives the rows deleted.
     */
    public int deleteBookmarkItem(int bookmarkId, int itemId) {
        return guard(0, () -> getDatabase().delete("bookmark_items", "bookmark_id = ? AND item_id = ?", args(bookmarkId, itemId)));
    }

    /**
     * Deletes the bookmark and the entries it held; gives the bookmarks deleted.
     */
    public int deleteBookmark(int bookmarkId) {
        return guard(0, () -> inTransaction(() -> {
            getDatabase().delete("bookmark_items", "bookmark_id = ?", args(bookmarkId));
            return getDatabase().delete("bookmarks", "id = ?", args(bookmarkId));
        }));
    }

    // ---------------------------------------------------------------- notes

    /**
     * The entry's note, or null.
     */
    public NoteItem getItemNote(int itemId) {
        return queryFirst("SELECT id, item_id, note, position, created_date, update_date FROM notes WHERE item_id = ?",
                args(itemId), c -> {
                    NoteItem note = new NoteItem();
                    note.setId(c.getInt(0));
                    note.setItemId(c.getInt(1));
                    note.setNote(c.getString(2));
                    note.setPosition(c.getInt(3));
                    note.setCreatedDate(c.getInt(4));
                    note.setUpdateDate(c.getInt(5));
                    return note;
                });
    }

    /**
     * The notes, last written first, each with its entry.
     */
    public List<NoteItem> getNotes() {
        return queryList("SELECT item_id FROM notes ORDER BY MAX(created_date, update_date) DESC, id DESC", null, c -> {
            NoteItem note = getItemNote(c.getInt(0));
            DictItem item = getItem(c.getInt(0), false, false);
            if (note == null || item == null) {
                return null;
            }
            note.dictItem = item;
            return note;
        });
    }

    /**
     * Stores a new note (one per entry); sets its id, and its created date when unset.
     */
    public boolean addNote(NoteItem note) {
        return guard(false, () -> {
            int createdDate = note.getCreatedDate() > 0 ? note.getCreatedDate() : now();
            ContentValues values = new ContentValues();
            values.put("item_id", note.getItemId());
            values.put("note", note.getNote());
            values.put("position", note.getPosition());
            values.put("created_date", createdDate);
            values.put("update_date", note.getUpdateDate() > 0 ? note.getUpdateDate() : 0);
            long id = getDatabase().insert("notes", null, values);
            if (id < 0) {
                return false;
            }
            note.setId((int) id);
            note.setCreatedDate(createdDate);
            return true;
        });
    }

    /**
     * Stores the note's text, position and update date under its id.
     */
    public boolean updateNote(NoteItem note) {
        return guard(false, () -> {
            ContentValues values = new ContentValues();
            values.put("note", note.getNote());
            values.put("position", note.getPosition());
            values.put("update_date", note.getUpdateDate() > 0 ? note.getUpdateDate() : now());
            return getDatabase().update("notes", values, "id = ?", args(note.getId())) > 0;
        });
    }

    public boolean removeNote(int noteId) {
        return guard(false, () -> getDatabase().delete("notes", "id = ?", args(noteId)) > 0);
    }

    // ---------------------------------------------------------------- history

    /**
     * A HistoryItem for the entry, with the entry's fields when it is known.
     */
    private static HistoryItem historyItem(int itemId, DictItem item) {
        HistoryItem history = new HistoryItem(itemId);
        if (item != null) {
            history.copyFrom(item);
        }
        return history;
    }

    /**
     * The viewed entries, last viewed first: a HistoryItem each, with its view count and the date
     * of its last view.
     */
    public List<DictItem> getHistoryItems() {
        return queryList("SELECT item_id, COUNT(*), MAX(date) FROM history"
                + " GROUP BY item_id ORDER BY MAX(date) DESC, MAX(id) DESC", null, c -> {
            DictItem item = getItem(c.getInt(0), false, false);
            if (item == null) {
                return null;
            }
            HistoryItem history = historyItem(item.id, item);
            history.viewCount = c.getInt(1);
            history.createdDate = c.getInt(2);
            return history;
        });
    }

    /**
     * Every view of the entry, newest first, one HistoryItem per view.
     */
    public List<HistoryItem> getItemHistoryV2(int itemId) {
        DictItem item = getItem(itemId, false, false);
        return queryList("SELECT id, date FROM history WHERE item_id = ? ORDER BY date DESC, id DESC", args(itemId), c -> {
            HistoryItem history = historyItem(itemId, item);
            history.historyId = c.getInt(0);
            history.createdDate = c.getInt(1);
            return history;
        });
    }

    /**
     * Records a view of the entry; gives the new history row as a HistoryItem, null on failure.
     */
    public HistoryItem addHistory(int itemId) {
        return guard(null, () -> {
            ContentValues values = new ContentValues();
            values.put("item_id", itemId);
            values.put("date", now());
            HistoryItem history = historyItem(itemId, getItem(itemId, false, false));
            history.historyId = (int) getDatabase().insertOrThrow("history", null, values);
            history.createdDate = values.getAsInteger("date");
            return history;
        });
    }

    /**
     * Deletes every view of the entry from the history; gives the rows deleted.
     */
    public int deleteHistoryItem(int itemId) {
        return guard(0, () -> getDatabase().delete("history", "item_id = ?", args(itemId)));
    }

    // ---------------------------------------------------------------- word generator

    /**
     * The next word id from the union of the sources (all entries when there is none): with
     * TYPE_NEXT the first id after lastId, with TYPE_PREVIOUS the last one before it (both wrap
     * around), with TYPE_RANDOM any id but lastId when there is another. -1 when the sources hold
     * nothing. A FILTER source sets how SEARCH keywords match; KEYBOARD sources choose nothing.
     */
    public int generateId(List<WordGenerator.SourceItem> sources, WordGeneratorManager.ACTION_TYPE action, int lastId) {
        return guard(-1, () -> {
            List<String> args = new ArrayList<>();
            String candidates = sourceQuery(sources, args);

            String first;
            String again;
            if (action == WordGeneratorManager.ACTION_TYPE.TYPE_NEXT) {
                first = " AND id > ? ORDER BY id LIMIT 1";
                again = " ORDER BY id LIMIT 1";
            } else if (action == WordGeneratorManager.ACTION_TYPE.TYPE_PREVIOUS) {
                first = " AND id < ? ORDER BY id DESC LIMIT 1";
                again = " ORDER BY id DESC LIMIT 1";
            } else {
                first = " AND id != ? ORDER BY RANDOM() LIMIT 1";
                again = " ORDER BY RANDOM() LIMIT 1";
            }

            List<String> firstArgs = new ArrayList<>(args);
            firstArgs.add(String.valueOf(lastId));
            int id = queryInt(candidates + first, firstArgs.toArray(new String[0]));
            return id >= 0 ? id : queryInt(candidates + again, args.toArray(new String[0]));
        });
    }

    /**
     * "SELECT id FROM items WHERE id IN (...)" over the union of the sources, filling args.
     */
    private String sourceQuery(List<WordGenerator.SourceItem> sources, List<String> args) {
        if (sources == null) {
            sources = new ArrayList<>();
        }
        WordGenerator.SearchSourceGenerator.MATCH_CRITERIA_TYPE match = WordGenerator.SearchSourceGenerator.MATCH_CRITERIA_TYPE.START_WITH;
        for (WordGenerator.SourceItem source : sources) {
            if (source instanceof WordGenerator.FilterSourceItem && ((WordGenerator.FilterSourceItem) source).matchCriteriaType != null) {
                match = ((WordGenerator.FilterSourceItem) source).matchCriteriaType;
            }
        }

        StringBuilder union = new StringBuilder();
        for (WordGenerator.SourceItem source : sources) {
            List<String> sourceArgs = new ArrayList<>();
            String select = sourceSelect(source, match, sourceArgs);
            if (select == null) {
                continue;
            }
            if (source.language == 0 || source.language == 1) {
                select = "SELECT id FROM items WHERE lang = ? AND id IN (" + select + ")";
                sourceArgs.add(0, String.valueOf(source.language));
            }
            union.append(union.length() == 0 ? "" : " UNION ").append(select);
            args.addAll(sourceArgs);
        }
        if (union.length() == 0) {
            union.append("SELECT id FROM items");
        }
        return "SELECT id FROM items WHERE id IN (" + union + ")";
    }

    private static boolean isAll(List<Integer> set) {
        return set == null || set.isEmpty() || set.contains(0);
    }

    /**
     * The set a CustomSourceItem narrows its source to, or null when it takes all.
     */
    private static List<Integer> customSet(WordGenerator.SourceItem source) {
        if (source instanceof WordGenerator.CustomSourceItem && !isAll(((WordGenerator.CustomSourceItem) source).set)) {
            return ((WordGenerator.CustomSourceItem) source).set;
        }
        return null;
    }

    /**
     * The ids one source chooses, or null for sources that choose none.
     */
    private String sourceSelect(WordGenerator.SourceItem source, WordGenerator.SearchSourceGenerator.MATCH_CRITERIA_TYPE match, List<String> args) {
        if (source.sourceType == null) {
            return null;
        }
        switch (source.sourceType) {
            case ALL:
                return "SELECT id FROM items";
            case SEARCH:
                if (!(source instanceof WordGenerator.SearchSourceItem)) {
                    return "SELECT id FROM items";
                }
                WordGenerator.SearchSourceItem search = (WordGenerator.SearchSourceItem) source;
                String keyword = escapeLike(searchForm(search.searchKeyword == null ? "" : search.searchKeyword));
                args.add(match == WordGenerator.SearchSourceGenerator.MATCH_CRITERIA_TYPE.END_WITH ? "%" + keyword : keyword + "%");
                String select = "SELECT id FROM items WHERE search_title LIKE ? ESCAPE '\\'";
                if (search.isCategoryModeEnabled && !isAll(search.set)) {
                    select += " AND category_id " + inIds(search.set, args);
                }
                return select;
            case FAVORITE:
                return "SELECT item_id FROM favorites";
            case BOOKMARK:
                List<Integer> bookmarks = customSet(source);
                return bookmarks == null ? "SELECT item_id FROM bookmark_items"
                        : "SELECT item_id FROM bookmark_items WHERE bookmark_id " + inIds(bookmarks, args);
            case HISTORY:
                long interval = 0;
                if (source instanceof WordGenerator.HistorySourceItem && ((WordGenerator.HistorySourceItem) source).historySelectType != null) {
                    switch (((WordGenerator.HistorySourceItem) source).historySelectType) {
                        case HOUR:
                            interval = 3600L;
                            break;
                        case DAY:
                            interval = 24 * 3600L;
                            break;
                        case WEEK:
                            interval = 7 * 24 * 3600L;
                            break;
                        case MONTH:
                            interval = 30 * 24 * 3600L;
                            break;
                        default:
                            break;
                    }
                }
                if (interval > 0) {
                    args.add(String.valueOf(now() - interval));
                    return "SELECT item_id FROM history WHERE date >= ?";
                }
                return "SELECT item_id FROM history";
            case NOTE:
                return "SELECT item_id FROM notes";
            case CATEGORY:
                List<Integer> categories = customSet(source);
                return categories == null ? "SELECT id FROM items"
                        : "SELECT id FROM items WHERE category_id " + inIds(categories, args);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- backup

    /**
     * A table of the user's data as an export holds it: under key an array of one object per row,
     * in the table's order, with the columns as keys ("note" and "title" text, the others whole
     * numbers). When the rows hold entries of their own (a bookmark's), each object has them as
     * an array under the key of the entries' table, whose linkColumn holds the row's id.
     */
    private static final class BackupTable {
        final String key;
        final String table;
        final String order;
        final String[] columns;
        final BackupTable entries;
        final String linkColumn;

        BackupTable(String key, String table, String order, String[] columns, BackupTable entries, String linkColumn) {
            this.key = key;
            this.table = table;
            this.order = order;
            this.columns = columns;
            this.entries = entries;
            this.linkColumn = linkColumn;
        }

        BackupTable(String key, String table, String order, String... columns) {
            this(key, table, order, columns, null, null);
        }

        static boolean isText(String column) {
            return column.equals("note") || column.equals("title");
        }
    }

    /**
     * The tables of an export, in the order they are written and read.
     */
    private static final BackupTable[] BACKUP_TABLES = {
            new BackupTable("favority", "favorites", "date, item_id", "item_id", "date"),
            new BackupTable("note", "notes", "id", "item_id", "note", "position", "created_date", "update_date"),
            new BackupTable("history", "history", "id", "item_id", "date"),
            new BackupTable("bookmark", "bookmarks", "id", new String[]{"title", "color", "create_date", "update_date"},
                    new BackupTable("items", "bookmark_items", "id", "item_id", "date"), "bookmark_id"),
    };

    /**
     * The user's data as JSON: "name" (the package) and the arrays "favority", "note", "history"
     * and "bookmark" (each bookmark with its "items"); forBackup adds "version" and "timestamp"
     * (ms) in front, so an export without them equals a backup file without them.
     */
    public JSONObject exportData(boolean forBackup) {
        JSONObject object = new JSONObject();
        try {
            if (forBackup) {
                object.put("version", BACKUP_VERSION);
                object.put("timestamp", System.currentTimeMillis());
            }
            object.put("name", context.getPackageName());
            for (BackupTable table : BACKUP_TABLES) {
                object.put(table.key, exportRows(table, "", null));
            }
        } catch (Exception e) {
            reportError(e);
        }
        return object;
    }

    /**
     * The table's rows (those of where) as an export holds them.
     */
    private JSONArray exportRows(BackupTable table, String where, String[] whereArgs) throws Exception {
        JSONArray rows = new JSONArray();
        forEachRow("SELECT rowid, " + TextUtils.join(", ", table.columns) + " FROM " + table.table + where
                + " ORDER BY " + table.order, whereArgs, c -> {
            JSONObject row = new JSONObject();
            for (int i = 0; i < table.columns.length; i++) {
                String column = table.columns[i];
                if (BackupTable.isText(column)) {
                    row.put(column, c.getString(i + 1));
                } else {
                    row.put(column, c.getInt(i + 1));
                }
            }
            if (table.entries != null) {
                row.put(table.entries.key, exportRows(table.entries, " WHERE " + table.linkColumn + " = ?", args(c.getInt(0))));
            }
            rows.put(row);
        });
        return rows;
    }

    /**
     * Replaces the user's data with that of an export; the arrays it lacks are left as they are.
     * All or nothing: false, and no change, on any failure.
     */
    public boolean importData(JSONObject object) {
        try {
            return inTransaction(() -> {
                SQLiteDatabase db = getDatabase();
                for (BackupTable table : BACKUP_TABLES) {
                    JSONArray rows = object.optJSONArray(table.key);
                    if (rows != null) {
                        if (table.entries != null) {
                            db.delete(table.entries.table, null, null);
                        }
                        db.delete(table.table, null, null);
                        importRows(db, table, rows, null, 0);
                    }
                }
                return true;
            });
        } catch (JSONException e) {
            Log.e(TAG, "backup data not readable", e);
            return false;
        } catch (Exception e) {
            reportError(e);
            return false;
        }
    }

    /**
     * Inserts the rows of an export into the table, each with its entries; with linkColumn each
     * row gets parentId there.
     */
    private void importRows(SQLiteDatabase db, BackupTable table, JSONArray rows, String linkColumn, long parentId) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            if (linkColumn != null) {
                values.put(linkColumn, parentId);
            }
            for (String column : table.columns) {
                if (BackupTable.isText(column)) {
                    values.put(column, row.getString(column));
                } else {
                    values.put(column, row.getInt(column));
                }
            }
            long id = db.insertOrThrow(table.table, null, values);
            if (table.entries != null) {
                importRows(db, table.entries, row.getJSONArray(table.entries.key), table.linkColumn, id);
            }
        }
    }

    // ---------------------------------------------------------------- clearing

    /**
     * Each clear* gives the rows deleted, or -1 on failure.
     */
    private int clear(String table) {
        return guard(-1, () -> getDatabase().delete(table, null, null));
    }

    public int clearHistory() {
        return clear("history");
    }

    public int clearFavorities() {
        return clear("favorites");
    }

    public int clearNotes() {
        return clear("notes");
    }

    public int clearBookmarkItems() {
        return clear("bookmark_items");
    }

    /**
     * Deletes the bookmarks and the entries they held.
     */
    public int clearBookmarks() {
        return guard(-1, () -> inTransaction(() -> {
            getDatabase().delete("bookmark_items", null, null);
            return getDatabase().delete("bookmarks", null, null);
        }));
    }
}
