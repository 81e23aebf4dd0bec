/*
 * Lists bookmarks as checkable rows and tracks the ticked bookmark ids in a SparseBooleanArray,
 * which the owner reads and edits through getSelectedIds. A click on a row, or on its checkbox
 * area, toggles that id and sets the checkbox. In adding mode the same click also moves the row's
 * count label by one, and each click is reported to the Listener. The bookmark list is held by
 * reference, so the owner's changes to it appear after a notify call.
 */
package com.bravolor.mainmodel.dialogs;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.Bookmark;
import com.bravolor.model.R;

import java.util.List;

public class BookmarkManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    Listener listener;
    /**
     * Held by reference, not copied, so inserts made by the owner show after notifyItemInserted.
     */
    List<Bookmark> bookmarks;
    /**
     * Maps bookmark id to true; unticked ids are deleted rather than set to false, so size() is
     * the number of ticked bookmarks.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private boolean addingModeEnabled = false;


    public BookmarkManagerAdapter(Context context, Listener listener, List<Bookmark> bookmarks) {
        this.context = context;
        this.listener = listener;
        this.bookmarks = bookmarks;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    /**
     * Returns the live map; a caller that changes it must notify the adapter so the checkboxes are
     * redrawn.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public boolean isAddingModeEnabled() {
        return addingModeEnabled;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Bookmark bookmark = bookmarks.get(position);
        final ItemHolder itemHolder = ((ItemHolder) holder);

        itemHolder.title.setText(bookmark.title);
        // Every bind resets the count label to the stored itemsCount, which undoes any change a
        // click made to the label.
        itemHolder.count.setText(bookmark.itemsCount + "");

        // A colour of -1 hides the colour icon for the row.
        if (bookmark.color == -1)
            itemHolder.icon.setVisibility(View.GONE);
        else {
            itemHolder.icon.setVisibility(View.VISIBLE);
            itemHolder.icon.setColorFilter(bookmark.color);
        }

        itemHolder.itemView.setClickable(true);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedItemsIds.get(bookmark.id)) {
                    mSelectedItemsIds.delete(bookmark.id);
                    itemHolder.checkBox.setChecked(false);
                    if (isAddingModeEnabled()) {
                        try {
                            // The count is parsed back from the label and lowered by one, so "4"
                            // becomes "3"; if the label does not parse, it is reset to itemsCount.
                            int value = Integer.parseInt(itemHolder.count.getText().toString());
                            value--;

                            itemHolder.count.setText(value + "");
                        } catch (Exception e) {
                            itemHolder.count.setText(bookmark.itemsCount + "");
                        }
                    }
                } else {
                    mSelectedItemsIds.put(bookmark.id, true);
                    itemHolder.checkBox.setChecked(true);
                    if (isAddingModeEnabled()) {
                        try {
                            int value = Integer.parseInt(itemHolder.count.getText().toString());
                            value++;
                            itemHolder.count.setText(value + "");
                        } catch (Exception e) {
                            itemHolder.count.setText(bookmark.itemsCount + "");
                        }
                    }
                }
                // The position is read when the click happens, because the row may have moved
                // since it was bound.
                listener.onBookmarkClicked(BookmarkManagerAdapter.this, holder.getAdapterPosition());
            }
        });

        // The checkbox area toggles the selection exactly as a click on the whole row does.
        itemHolder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mSelectedItemsIds.get(bookmark.id)) {
                    mSelectedItemsIds.delete(bookmark.id);
                    itemHolder.checkBox.setChecked(false);
                    if (isAddingModeEnabled()) {
                        try {
                            int value = Integer.parseInt(itemHolder.count.getText().toString());
                            value--;
                            itemHolder.count.setText(value + "");
                        } catch (Exception e) {
                            itemHolder.count.setText(bookmark.itemsCount + "");
                        }
                    }
                } else {
                    mSelectedItemsIds.put(bookmark.id, true);
                    itemHolder.checkBox.setChecked(true);
                    if (isAddingModeEnabled()) {
                        try {
                            int value = Integer.parseInt(itemHolder.count.getText().toString());
                            value++;
                            itemHolder.count.setText(value + "");
                        } catch (Exception e) {
                            itemHolder.count.setText(bookmark.itemsCount + "");
                        }
                    }
                }
                listener.onBookmarkClicked(BookmarkManagerAdapter.this, holder.getAdapterPosition());
            }
        });
        // Recycled holders keep old checkbox state, so each bind sets the checkbox from the map.
        itemHolder.checkBox.setChecked(mSelectedItemsIds.get(bookmark.id));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_bookmark_manager_item, viewGroup, false);
        return new ItemHolder(v);
    }


    /**
     * BookmarkManager turns this on before attaching the adapter.
     */
    public void setAddingModeEnabled(boolean addingModeEnabled) {
        this.addingModeEnabled = addingModeEnabled;
    }


    /**
     * Called after every toggle, once the selection and the labels have changed.
     */
    public interface Listener {
        void onBookmarkClicked(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position);
    }


    /**
     * Caches the row's views, looked up once when the holder is created.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView count;
        public ImageView icon;
        public View checkBoxLayout;
        public CheckBox checkBox;

        ItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            count = itemView.findViewById(R.id.count);
            checkBoxLayout = itemView.findViewById(R.id.checkbox_layout);
            checkBox = itemView.findViewById(R.id.checkbox);
            icon = itemView.findViewById(R.id.icon);
        }
    }

}
