/*
 * Shows a dialog where the user ticks bookmarks for one or more items, creates new bookmarks from
 * a name and a colour, and saves the links to the database. onCreate loads every bookmark on a
 * background task. For ADD_ITEM with exactly one id it also loads the bookmarks that already hold
 * that item, sorts them first and pre-ticks them. The adapter's selected-id map is the shared
 * state: row clicks change it, create() adds new ids to it, and apply() reads it off the UI thread
 * to write links. Each change is then pushed to the host activity on the UI thread, the optional
 * Listener is notified, and the dialog closes.
 */
package com.bravolor.mainmodel.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.mainmodel.helper.BookmarkItem;
import com.bravolor.mainmodel.helper.ComponentBox;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.others.GetItemsAsync;
import com.bravolor.mainmodel.pages.DescriptionPage;
import com.bravolor.model.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkManager extends DialogFragment implements BookmarkManagerAdapter.Listener, View.OnClickListener, ColorPickerDialogListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static String KEY_ID = "item_key_id";
    public static String KEY_ACTION_TYPE = "action_type";
    /**
     * bookmarks is the adapter's backing list, so create() inserts into it directly; itemBookmarks
     * is only loaded for ADD_ITEM with a single id and stays null otherwise.
     */
    List<Bookmark> bookmarks, itemBookmarks;
    RecyclerView recyclerView;
    ImageView colorBox;
    Button saveButton;
    EditText nameEditText;
    BookmarkManagerAdapter adapter;
    DatabaseHelper database;
    /**
     * Ids of the items being bookmarked, taken from the fragment arguments.
     */
    int[] itemIds;
    /**
     * Colour given to the next bookmark create() makes: random when the dialog is built and after
     * each create, or whatever the picker last returned.
     */
    int color;
    /**
     * The host activity cast in onCreateDialog; it is told about every bookmark and link added or
     * removed.
     */
    ComponentBox componentBox;

    ACTION_TYPE actionType;

    /**
     * The action type is stored by name with toString and restored with valueOf in onCreate, so
     * the constant names are what travel through the Bundle.
     */
    public static BookmarkManager newInstance(int[] itemIds, ACTION_TYPE actionType) {
        BookmarkManager fragment = new BookmarkManager();
        Bundle args = new Bundle();
        args.putIntArray(KEY_ID, itemIds);
        args.putString(KEY_ACTION_TYPE, actionType.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @ColorInt
    public static int getRandomColor() {
        // The random draw lies in [0, 100) and the remainder keeps it inside the palette; for
        // example, a draw of 57.3 with a 20-colour palette gives (int) 17.3 = 17.
        return ColorPickerDialog.MATERIAL_COLORS[(int) (Math.random() * 100 % ColorPickerDialog.MATERIAL_COLORS.length)];
    }

    @Override
    public void onBookmarkClicked(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        // The adapter has already changed the selection, so only the count on the save button
        // needs refreshing.
        updateSaveButtonText();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the swatch opens the picker, create adds a bookmark from the name
        // field, button3 closes without saving, and button2 (the save button) runs apply.
        if (view.getId() == R.id.colorbox_layout) {
            colorPicker();
        } else if (view.getId() == R.id.create) {
            create();
        } else if (view.getId() == R.id.button3) {
            dismiss();
        } else if (view.getId() == R.id.button2) {
            apply();
        }

    }

    @Override
    public void onColorSelected(int dialogId, @ColorInt int color) {
        // The stored colour is used by the next create(), and the swatch is tinted to preview it.
        this.color = color;
        colorBox.setColorFilter(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        database = DatabaseHelper.newInstance(getActivity(), null);
        if (getArguments() != null) {
            itemIds = getArguments().getIntArray(KEY_ID);
            actionType = ACTION_TYPE.valueOf(getArguments().getString(KEY_ACTION_TYPE));
        }

        // The load can finish before or after onCreateDialog builds the views, so both places
        // attach the adapter to recyclerView when the other side already exists.
        new GetItemsAsync() {
            @Override
            protected String doInBackground(String... strings) {
                bookmarks = database.getBookmarks();

                if (actionType == ACTION_TYPE.ADD_ITEM && itemIds != null && itemIds.length == 1) {
                    itemBookmarks = database.getItemBookmarks(itemIds[0]);
                    if (itemBookmarks.size() > 0) {
                        // Moves bookmarks that already hold the item ahead of the rest; members of
                        // the same group compare equal, and Collections.sort is stable, so each
                        // group keeps its loaded order. For example, A, B, C with only C holding
                        // the item becomes C, A, B.
                        Collections.sort(bookmarks, new Comparator<Bookmark>() {
                            @Override
                            public int compare(Bookmark o1, Bookmark o2) {
                                // contains matches through Bookmark's equals.
                                boolean o1Has = itemBookmarks.contains(o1);
                                boolean o2Has = itemBookmarks.contains(o2);
                                if (o1Has && o2Has)
                                    return 0;
                                if (!o1Has && !o2Has)
                                    return 0;
                                if (o2Has)
                                    return 1;
                                if (o1Has)
                                    return -1;
                                return 0;
                            }
                        });
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String word) {
                super.onPostExecute(word);
                // The fragment may have lost its activity while loading; in that case no adapter
                // is built.
                if (getActivity() == null || bookmarks == null)
                    return;
                adapter = new BookmarkManagerAdapter(getContext(), BookmarkManager.this, bookmarks);
                // Adding mode makes a row's count label go up or down by one as it is ticked or
                // unticked.
                adapter.setAddingModeEnabled(true);
                if (recyclerView != null)
                    recyclerView.setAdapter(adapter);

                //select bookmarks that already contain the item
                if (itemBookmarks != null && itemBookmarks.size() > 0) {
                    for (Bookmark bookmark : itemBookmarks) {
                        // Pre-ticks the current links; apply later compares the selection with
                        // itemBookmarks to find which links to add and which to remove.
                        adapter.getSelectedIds().put(bookmark.id, true);
                    }
                    adapter.notifyDataSetChanged();
                }

                // The save button shows the number of pre-ticked bookmarks from the start.
                updateSaveButtonText();
            }
        }.execute("");

        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.BOOKMARK_MANAGER, AnalyticHelper.ACTION.LAUNCH, getContext());

        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bookmark_manager, null);
        // The host activity must implement ComponentBox, or this cast throws ClassCastException.
        componentBox = (ComponentBox) getActivity();

        recyclerView = view.findViewById(R.id.recycler_view);
        colorBox = view.findViewById(R.id.colorbox);
        nameEditText = view.findViewById(R.id.bookmark_name);
        saveButton = view.findViewById(R.id.button2);

        view.findViewById(R.id.button3).setOnClickListener(this);
        view.findViewById(R.id.create).setOnClickListener(this);
        view.findViewById(R.id.colorbox_layout).setOnClickListener(this);
        saveButton.setOnClickListener(this);


        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        // Each build of the dialog starts with a fresh random colour for the next new bookmark.
        color = getRandomColor();

        colorBox.setColorFilter(color);

        updateSaveButtonText();

        Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        // Makes the dialog fill the window; this is set after setContentView on the dialog's
        // window.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return mDialog;

    }

    /**
     * Required by ColorPickerDialogListener; closing the picker needs no action here.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    private void colorPicker() {

        // Create a new instance of ColorPickerDialog and show it
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setShowAlphaSlider(false)
                .setColor(color)
                .create();
        dialog.setColorPickerDialogListener(this);

        // The picker is not shown while the activity is missing or finishing; any exception from
        // show is logged to Crashlytics instead of propagating.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        try {
            dialog.show(getActivity().getSupportFragmentManager(), "color-picker-dialog");
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * A typed name is turned into a bookmark first. create() ticks it synchronously, so the
     * background task below also fills the new bookmark. Nothing happens before the bookmarks
     * have loaded.
     */
    private void apply() {
        if (adapter == null)
            return;
        //put name as new bookmark
        if (!nameEditText.getText().toString().trim().isEmpty())
            create();

        // ADD_ITEMS only adds: every selected bookmark is linked to every item, and no existing
        // links are read or deleted.
        if (actionType == ACTION_TYPE.ADD_ITEMS) {
            new GetItemsAsync() {
                @Override
                protected String doInBackground(String... strings) {
                    boolean isSavedSuccessfully = false;
                    int[] copyItemIds = itemIds;
                    for (int itemId : copyItemIds) {
                        List<BookmarkItem> newBookmarkItems = new ArrayList<>();
                        for (int i = 0; i < adapter.getSelectedIds().size(); i++) {
                            int bookmarkId = adapter.getSelectedIds().keyAt(i);
                            // The selected ids are mapped back to Bookmark objects by indexOf with
                            // a Bookmark built from the id; ids missing from the list are skipped.
                            int index = bookmarks.indexOf(new Bookmark((float) bookmarkId));
                            if (index < 0)
                                continue;
                            BookmarkItem item = new BookmarkItem();
                            item.bookmark = bookmarks.get(index);
                            item.item = new DictItem(itemId);
                            // Only links the database accepts are passed to the host.
                            if (database.addBookmarkWithItem(item)) {
                                newBookmarkItems.add(item);
                                isSavedSuccessfully = true;
                            }

                        }
                        for (BookmarkItem bookmarkItem : newBookmarkItems) {
                            if (getActivity() == null)
                                continue;
                            // doInBackground runs off the UI thread, so updates to the host are
                            // posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (componentBox != null && bookmarkItem != null)
                                        componentBox.addBookmarkItem(DescriptionPage.FRAGMENT_ID, bookmarkItem);
                                }
                            });
                        }
                    }
                    // A non-null result means at least one write succeeded, which triggers the
                    // toast and the analytics event. For example, 2 items and 3 ticked bookmarks
                    // make up to 6 insert calls, and any one true return gives " ".
                    if (isSavedSuccessfully)
                        return " ";
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (result != null && getContext() != null) {
                        Toast.makeText(getContext(), R.string.messages_successfully_added, Toast.LENGTH_SHORT).show();
                        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.BOOKMARK, AnalyticHelper.ACTION.ADD_ITEMS, getContext());
                    }
                    // The listener is called and the dialog dismissed whether or not anything was
                    // saved.
                    if (listener != null)
                        listener.onAcceptedEvent();
                    dismiss();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else if (actionType == ACTION_TYPE.ADD_ITEM && itemBookmarks != null && adapter != null && itemIds != null && itemIds.length == 1) {
            new GetItemsAsync() {
                @Override
                protected String doInBackground(String... strings) {
                    boolean isSavedSuccessfully = false;
                    int itemId = itemIds[0];
                    List<BookmarkItem> newBookmarkItems = new ArrayList<>();

                    for (int i = 0; i < adapter.getSelectedIds().size(); i++) {
                        int bookmarkId = adapter.getSelectedIds().keyAt(i);
                        // Skips bookmarks that already hold the item, so no second link is
                        // written.
                        if (itemBookmarks.contains(new Bookmark((float) bookmarkId)))//already is in bookmark
                            continue;
                        int index = bookmarks.indexOf(new Bookmark((float) bookmarkId));
                        if (index < 0)
                            continue;
                        BookmarkItem item = new BookmarkItem();
                        item.bookmark = bookmarks.get(index);
                        item.item = new DictItem(itemId);
                        if (database.addBookmarkWithItem(item)) {
                            isSavedSuccessfully = true;
                            newBookmarkItems.add(item);

                        }
                    }


                    for (BookmarkItem bookmarkItem : newBookmarkItems) {
                        if (getActivity() == null)
                            continue;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (componentBox != null && bookmarkItem != null)
                                    componentBox.addBookmarkItem(DescriptionPage.FRAGMENT_ID, bookmarkItem);
                            }
                        });
                    }


                    //now remove deselected
                    for (Bookmark bookmark : itemBookmarks) {
                        // SparseBooleanArray.get returns false for absent keys, and unticking
                        // deletes the key, so unticked bookmarks fall through to deletion. For
                        // example, if the item is in A and B and the user unticks B and ticks C, C
                        // is added, B is removed and A is left alone.
                        if (adapter.getSelectedIds().get(bookmark.id))
                            continue;
                        // A positive count of deleted rows counts as a successful save.
                        if (database.deleteBookmarkItem(bookmark.id, itemId) > 0) {
                            isSavedSuccessfully = true;
                            if (getActivity() == null)
                                continue;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (componentBox != null)
                                        componentBox.deleteBookmarkItem(DescriptionPage.FRAGMENT_ID, bookmark.id, itemId);
                                }
                            });

                        }
                    }

                    if (isSavedSuccessfully)
                        return " ";
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (result != null && getContext() != null) {
                        Toast.makeText(getContext(), R.string.messages_successfully_saved, Toast.LENGTH_SHORT).show();
                        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.BOOKMARK, AnalyticHelper.ACTION.ADD_ITEM, getContext());
                    }
                    if (listener != null)
                        listener.onAcceptedEvent();
                    dismiss();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * A name that is blank after trimming only sets a field error and creates nothing, as does
     * any name before the bookmarks have loaded.
     */
    private void create() {
        if (adapter == null)
            return;
        if (nameEditText.getText().toString().trim().isEmpty()) {
            nameEditText.setError(getString(R.string.action_empty_field_error));
            return;
        }
        Bookmark newBookmark = new Bookmark();
        newBookmark.title = nameEditText.getText().toString().trim();
        newBookmark.color = color;
        newBookmark.itemsCount = 0;
        // Creation time in whole seconds since the epoch, narrowed to int.
        newBookmark.createDate = (int) (System.currentTimeMillis() / 1000L);

        // A negative id means the insert failed; the list, the selection and the name field are
        // then left unchanged.
        int result = (int) database.addBookmark(newBookmark);
        if (result < 0)
            return;
        newBookmark.id = result;

        // The new bookmark goes to the top of the shared list and is ticked, so the next apply
        // links the item to it; the list scrolls to show it.
        bookmarks.add(0, newBookmark);
        recyclerView.scrollToPosition(0);
        adapter.getSelectedIds().put(newBookmark.id, true);

        updateSaveButtonText();
        adapter.notifyItemInserted(0);
        if (componentBox != null) {
            componentBox.addBookmark(DescriptionPage.FRAGMENT_ID, newBookmark);
        }
        // Clears the name and picks a new colour, ready for another bookmark.
        nameEditText.setText("");
        color = getRandomColor();
        colorBox.setColorFilter(color);

        AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.BOOKMARK, AnalyticHelper.ACTION.NEW, getContext());

    }

    private void updateSaveButtonText() {
        // Shows the plain save label when nothing is ticked; otherwise the label is followed by
        // the count, so three ticked gives the label plus " (3)".
        if (adapter != null && saveButton != null)
            saveButton.setText(adapter.getSelectedIds().size() == 0 ? getString(R.string.save) : getString(R.string.save) + " (" + adapter.getSelectedIds().size() + ")");
    }

    /**
     * Optional; it is called once apply's background work has finished, just before the dialog is
     * dismissed.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Listener listener;

    /**
     * ADD_ITEM edits the links of a single item and can remove them; ADD_ITEMS only adds links for
     * several items.
     */
    public enum ACTION_TYPE {
        ADD_ITEM, ADD_ITEMS
    }

    public interface Listener {
        void onAcceptedEvent();
    }
}
