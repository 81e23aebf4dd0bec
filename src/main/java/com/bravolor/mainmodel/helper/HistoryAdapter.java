/*
 * Shows history entries in a RecyclerView, one row per item, and keeps a multi-selection keyed by
 * item id rather than by position. onBindViewHolder fills each row from a HistoryItem and formats
 * its creation time relative to now. It routes every user action (row tap, long press, checkbox
 * tap, delete button) to the Listener. toggleSelectionItem takes a DictItemHolder like the ones
 * handed to the Listener, and selectView updates both the id map and the visible row. While any id
 * is selected, every bound row shows its checkbox, and removeSelection clears the map and rebinds
 * all rows. The title style is read from Configuration and refreshed only through updateStyle, and
 * each holder caches the last style it applied.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.bravolor.model.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<DictItem> historyItems;
    Listener listener;
    /**
     * Selected ids map to true, and deselected ids are deleted rather than stored as false, so
     * size() is exactly the selected count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Style resource id for row titles, read only here and in updateStyle, so a new Configuration
     * value takes effect only after updateStyle and a rebind.
     */
    private int textAppereance;

    public HistoryAdapter(Context context, Listener listener, List<DictItem> historyItems) {
        this.context = context;
        this.listener = listener;
        this.historyItems = historyItems;
        mSelectedItemsIds = new SparseBooleanArray();
        textAppereance = Configuration.getTextAppearance(context);
    }

    /**
     * Changes the id map and the row on screen together through the holder's own checkbox and
     * view, so the change shows without a rebind; the tint matches the one onBindViewHolder gives
     * selected rows.
     */
    private void selectView(DictItemHolder holder, boolean value) {
        int id = holder.historyItem.id;
        if (value) {
            mSelectedItemsIds.put(id, value);
            holder.checkBox.setChecked(true);
            holder.view.setBackgroundColor(0x14000000);
        } else {
            mSelectedItemsIds.delete(id);
            holder.checkBox.setChecked(false);
            holder.view.setBackgroundColor(0x00000000);
        }
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live map itself, so callers see later toggles, but removeSelection swaps in a
     * new map that an earlier reference will not follow.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every entry is cast to HistoryItem, so the list given to the constructor must hold only
        // HistoryItem objects despite its DictItem type, or binding throws ClassCastException.
        final HistoryItem item = (HistoryItem) historyItems.get(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.edited.setVisibility(item.isEdited ? View.VISIBLE : View.GONE);
        itemViewHolder.note.setVisibility(item.hasNote ? View.VISIBLE : View.GONE);
        itemViewHolder.added.setVisibility(item.isAdded ? View.VISIBLE : View.GONE);
        // Hidden first so a recycled row that showed a category does not keep it when this item
        // has none or category mode is off.
        itemViewHolder.categoryLayout.setVisibility(View.GONE);
        if (Configuration.isCategoryModeEnabled(context) && item.categoryItem != null) {
            itemViewHolder.categoryLayout.setVisibility(View.VISIBLE);
            itemViewHolder.categoryTitle.setText(item.categoryItem.title);
        }
        // Row numbers are 1-based adapter positions, so position 0 shows "1".
        itemViewHolder.number.setText("" + (position + 1));
        itemViewHolder.title.setText(Helper.fromHtml(item.title));
        itemViewHolder.viewCountText.setText("" + item.viewCount);
        // createdDate is an int; casting to long before multiplying keeps the millisecond value
        // from overflowing int, which any current time in seconds times 1000 would do.
        long timestamp = ((long) item.createdDate) * 1000; // convert s ==> ms
        long currentDate = System.currentTimeMillis();
        java.util.Date date = new java.util.Date(timestamp);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(date);
        java.util.Date currentDateTime = new java.util.Date(currentDate);
        java.util.Calendar currentCalendar = java.util.Calendar.getInstance();
        currentCalendar.setTime(currentDateTime);
        String dateTime = "";
        int year = calendar.get(java.util.Calendar.YEAR);
        int month = calendar.get(java.util.Calendar.MONTH);
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        int currentYear = currentCalendar.get(java.util.Calendar.YEAR);
        int currentMonth = currentCalendar.get(java.util.Calendar.MONTH);
        int currentDay = currentCalendar.get(java.util.Calendar.DAY_OF_MONTH);

        // Same calendar day shows only the time, another day in the current year shows "dd MMMM",
        // and an earlier year shows "MMMM dd, yyyy"; each result is lower-cased. Example: today at
        // 14:30 with the 24-hour setting off gives "02:30 pm".
        if (year == currentYear) {
            if (month == currentMonth) {
                if (day == currentDay) {
                    dateTime = new java.text.SimpleDateFormat(Configuration.is24HourFormat(context) ? "HH:mm" : "hh:mm a").format(calendar.getTime()).toLowerCase();
                } else {
                    dateTime = new java.text.SimpleDateFormat("dd MMMM").format(calendar.getTime()).toLowerCase();
                }
            } else {
                dateTime = new java.text.SimpleDateFormat("dd MMMM").format(calendar.getTime()).toLowerCase();
            }
        } else {
            dateTime = new java.text.SimpleDateFormat("MMMM dd, yyyy").format(calendar.getTime()).toLowerCase();
        }
        itemViewHolder.date.setText(dateTime);
        // The flag appears only in two-language mode, where lang 0 picks the first flag and any
        // other value the second.
        itemViewHolder.flag.setVisibility(Configuration.isTwoLanguageSupport(context) ? View.VISIBLE : View.GONE);
        if (Configuration.isTwoLanguageSupport(context)) {
            itemViewHolder.flag.setImageResource(item.lang == 0 ? R.drawable.language_flag_1 : R.drawable.language_flag_2);
        }
        // Deletion waits for confirmation, and the Listener performs it; only a positive result
        // removes the item locally, animates the removal, rebinds the rows after it and reports
        // the new count.
        itemViewHolder.deleteFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, context, false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long result = listener.onDeleteHistoryItems(item.id, true);
                        if (result > 0) {
                            historyItems.remove(item);
                            notifyItemRemoved(position);
                            // Rebinding from this position to the end refreshes the 1-based
                            // numbers of the later rows, each of which drops by one.
                            notifyItemRangeChanged(position, getItemCount());
                            listener.updateResultLayout(getItemCount());
                        }
                    }
                });
            }
        });
        // Any selected id puts the whole list in selection mode with checkboxes shown. An id
        // missing from the map reads as false, and jumpDrawablesToCurrentState skips the check
        // animation on a recycled row.
        if (mSelectedItemsIds.size() > 0) {
            boolean value = mSelectedItemsIds.get(item.id);
            itemViewHolder.checkBoxLayout.setVisibility(View.VISIBLE);
            itemViewHolder.itemCheckBox.setChecked(value);
            itemViewHolder.itemCheckBox.jumpDrawablesToCurrentState();
            itemViewHolder.mainLayout.setBackgroundColor(value ? 0x14000000 : 0x00000000);
        } else {
            itemViewHolder.itemCheckBox.setChecked(false);
            itemViewHolder.checkBoxLayout.setVisibility(View.GONE);
            itemViewHolder.mainLayout.setBackgroundColor(0x00000000);
        }
        // Checkbox taps and long presses both wrap this row's item, checkbox and main layout in a
        // DictItemHolder, the shape toggleSelectionItem and selectView work on.
        itemViewHolder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DictItemHolder dictItemHolder = new DictItemHolder();
                dictItemHolder.historyItem = item;
                dictItemHolder.checkBox = itemViewHolder.itemCheckBox;
                dictItemHolder.view = itemViewHolder.mainLayout;
                listener.onCheckBoxClicked(dictItemHolder);
            }
        });
        itemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DictItemHolder dictItemHolder = new DictItemHolder();
                dictItemHolder.historyItem = item;
                dictItemHolder.checkBox = itemViewHolder.itemCheckBox;
                dictItemHolder.view = itemViewHolder.mainLayout;
                listener.onListItemSelect(dictItemHolder);
                // Returning true consumes the long press, so the row's ordinary click listener
                // does not also fire.
                return true;
            }
        });

        itemViewHolder.updateTitleAppereance(context, textAppereance);

        itemViewHolder.itemView.setLongClickable(true);
        itemViewHolder.itemView.setClickable(true);
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so it reflects removals made since
                // binding; it is NO_POSITION (-1) while the row is being removed.
                listener.onDictItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_history_dict_item_v2, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * The new map is empty, so the full rebind hides every checkbox and clears every tint.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Flips the stored state for the holder's item id; an absent id reads as false, so the first
     * toggle selects.
     */
    public void toggleSelectionItem(DictItemHolder holder) {
        int id = holder.historyItem.id;
        selectView(holder, !mSelectedItemsIds.get(id));
    }

    /**
     * Only rereads the style; rows pick it up when they are next bound.
     */
    public void updateStyle(){
        textAppereance = Configuration.getTextAppearance(context);
    }

    /**
     * The adapter leaves every action to its host; onDeleteHistoryItems must return a value above
     * zero for the row to leave the list.
     */
    public interface Listener {
        void updateResultLayout(int count);
        void onDictItemClick(int position);
        void onListItemSelect(DictItemHolder holder);
        void onCheckBoxClicked(DictItemHolder holder);
        long onDeleteHistoryItems(int itemId, boolean isFromHistory);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView viewIcon;
        ImageView edited;
        ImageView note;
        ImageView added;
        ImageView flag;
        ImageView deleteFavorite;
        ImageView categoryIcon;
        View categoryLayout;
        TextView title;
        TextView date;
        TextView number;
        TextView viewCountText;
        TextView categoryTitle;
        LinearLayout deleteFavoriteLayout;
        View mainLayout;
        CheckBox itemCheckBox;
        View checkBoxLayout;

        /**
         * -1 makes the first updateTitleAppereance call always apply the style.
         */
        int cachedTextAppearance = -1;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.dict_item_title);
            deleteFavorite = (ImageView) itemView.findViewById(R.id.delete_favorite);
            deleteFavoriteLayout = (LinearLayout) itemView.findViewById(R.id.delete_favorite_layout);
            number = (TextView) itemView.findViewById(R.id.dict_item_n);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            flag = (ImageView) itemView.findViewById(R.id.his_item_flag);
            note = (ImageView) itemView.findViewById(R.id.dict_item_note);
            edited = (ImageView) itemView.findViewById(R.id.dict_item_edited);
            added = (ImageView) itemView.findViewById(R.id.dict_item_added);
            categoryLayout = itemView.findViewById(R.id.dict_item_category_layout);
            categoryIcon = (ImageView) itemView.findViewById(R.id.dict_item_category_icon);
            categoryTitle = (TextView) itemView.findViewById(R.id.dict_item_category_title);
            itemCheckBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            checkBoxLayout = itemView.findViewById(R.id.item_checkbox_layout);
            viewIcon = (ImageView) itemView.findViewById(R.id.dict_item_view_icon);
            viewCountText = (TextView) itemView.findViewById(R.id.dict_item_view);
            date = (TextView) itemView.findViewById(R.id.dict_item_date);
        }

        /**
         * setTextAppearance can also change typeface and text color, so both are saved first and
         * restored afterwards, leaving the style's other attributes in effect; nothing is done if
         * this holder already has the same style. A failure reading the typeface is logged to
         * Crashlytics, and the typeface is then not restored.
         */
        public void updateTitleAppereance(Context context, int textAppearance) {
            if (cachedTextAppearance != textAppearance) {
                Typeface typeface = null;
                try {
                    typeface = title.getTypeface();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                ColorStateList color = title.getTextColors();
                // The context-free setTextAppearance exists from API 23; older versions need the
                // overload that takes a Context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    title.setTextAppearance(textAppearance);
                } else {
                    title.setTextAppearance(context, textAppearance);
                }
                title.setTextColor(color);
                if (typeface != null)
                    title.setTypeface(typeface);
                cachedTextAppearance = textAppearance;
            }
        }
    }

    /**
     * Carries an item with the row views selectView updates; as a non-static inner class, each
     * instance needs an enclosing adapter.
     */
    public class DictItemHolder {
        public HistoryItem historyItem;
        public View view;
        public CheckBox checkBox;
    }
}
