/*
 * Shows a list of favorited dictionary entries in a RecyclerView and tracks which of them are
 * selected. onCreateViewHolder inflates one row layout, and onBindViewHolder fills it with status
 * icons, an optional category, a 1-based number, the title, a date formatted by how recent it is,
 * and a language flag. Row clicks, long clicks, checkbox clicks and confirmed deletes are handed
 * to the host's Listener; the adapter changes its own list only after a successful delete.
 * Selected rows are kept by item id in a SparseBooleanArray that every bind reads, so all rows
 * show the checkbox column while any item is selected.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<DictItem> dictItems;
    Listener listener;
    /**
     * Keys are DictItem ids, not adapter positions, so a selection survives row recycling and
     * shifts in position. Missing keys read as false, and deselecting deletes the key instead of
     * storing false, so size() is the selected count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Style resource for row titles, cached here and reread only by updateStyle.
     */
    private int textAppereance;

    public FavoriteAdapter(Context context, Listener listener, List<DictItem> dictItems) {
        this.context = context;
        this.listener = listener;
        this.dictItems = dictItems;
        mSelectedItemsIds = new SparseBooleanArray();
        textAppereance = Configuration.getTextAppearance(context);
    }

    /**
     * Updates the id set and the row's checkbox and background together, so the row changes
     * without a rebind. 0x14000000 is black at alpha 0x14 (20 of 255), a light gray tint, and
     * onBindViewHolder uses the same value so a rebind looks the same.
     */
    private void selectView(final DictItemHolder holder, boolean value) {
        int id = holder.item.id;
        if (value) {
            mSelectedItemsIds.put(id, value);
            holder.checkBox.setChecked(true);
            holder.view.setBackgroundColor(0x14000000);
        }
        else {
            mSelectedItemsIds.delete(id);
            holder.checkBox.setChecked(false);
            holder.view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return dictItems.size();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array; removeSelection swaps in a new one, so a reference taken earlier
     * keeps the old ids.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final DictItem dictItem = dictItems.get(position);

        final FavoriteAdapter.ItemViewHolder viewHolder = (FavoriteAdapter.ItemViewHolder) holder;

        viewHolder.editedIcon.setVisibility(dictItem.isEdited ? View.VISIBLE : View.GONE);
        viewHolder.noteIcon.setVisibility(dictItem.hasNote ? View.VISIBLE : View.GONE);
        viewHolder.addedIcon.setVisibility(dictItem.isAdded ? View.VISIBLE : View.GONE);
        // Hides the category first, then shows it only in category mode with a category present,
        // so a recycled row never keeps the previous item's category.
        viewHolder.categoryLayout.setVisibility(View.GONE);
        if (Configuration.isCategoryModeEnabled(context) && dictItem.categoryItem != null) {
            viewHolder.categoryLayout.setVisibility(View.VISIBLE);
            viewHolder.categoryTitle.setText(dictItem.categoryItem.title);
        }

        viewHolder.number.setText(position + 1 + "");
        viewHolder.title.setText(Helper.fromHtml(dictItem.title));

        // favoriteDate is in seconds; multiplying by 1000 gives the milliseconds Date expects,
        // e.g. 90 becomes 90,000.
        long date = dictItem.favoriteDate * 1000L;
        long currentTime = System.currentTimeMillis();
        Date time1 = new Date(date);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(time1);
        Date time2 = new Date(currentTime);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(time2);

        int year1 = calendar1.get(Calendar.YEAR);
        int month1 = calendar1.get(Calendar.MONTH);
        int day1 = calendar1.get(Calendar.DAY_OF_MONTH);

        int year2 = calendar2.get(Calendar.YEAR);
        int month2 = calendar2.get(Calendar.MONTH);
        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);

        String dateStr;

        // The format is chosen by comparing year, month and day with now in the default calendar.
        // The same day shows only the time, such as 09:05 or 09:05 pm. Another day in the same
        // year shows the day and month name, and a different year adds the year. Both month
        // branches use dd MMMM, so the month check does not change the result. Every result is
        // lowercased, which also affects month names and am/pm markers.
        if (year1 == year2) {
            if (month1 == month2) {
                if (day1 == day2) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(Configuration.is24HourFormat(context) ? "HH:mm" : "hh:mm a");
                    dateStr = dateFormat.format(calendar1.getTime()).toLowerCase();
                }
                else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM");
                    dateStr = dateFormat.format(calendar1.getTime()).toLowerCase();
                }
            }
            else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM");
                dateStr = dateFormat.format(calendar1.getTime()).toLowerCase();
            }
        }
        else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
            dateStr = dateFormat.format(calendar1.getTime()).toLowerCase();
        }

        viewHolder.date.setText(dateStr);
        viewHolder.flagIcon.setVisibility(Configuration.isTwoLanguageSupport(context) ? View.VISIBLE : View.GONE);
        if (Configuration.isTwoLanguageSupport(context)) {
            viewHolder.flagIcon.setImageResource(dictItem.lang == 0 ?
                    R.drawable.language_flag_1 : R.drawable.language_flag_2);
        }

        // Deletes only after the user confirms and the listener returns a value above 0. position
        // is the one captured at bind time, so later rows depend on being rebound to get correct
        // positions.
        viewHolder.deleteFavoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0,
                        context, false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long result = listener.onDeleteFavorite(dictItem.id, true);
                        if (result > 0) {
                            dictItems.remove(dictItem);
                            notifyItemRemoved(position);
                            // Rebinds the rows from the removed position on, so their numbers and
                            // captured positions move down by one.
                            notifyItemRangeChanged(position, getItemCount());
                            listener.updateResultLayout(getItemCount());
                        }
                    }
                });
            }
        });

        // While anything is selected, every row shows its checkbox with its own state; otherwise
        // every row hides the checkbox and resets, which clears state left on recycled views.
        // jumpDrawablesToCurrentState skips the checkbox animation when rebinding.
        if (mSelectedItemsIds.size() > 0) {
            boolean selected = mSelectedItemsIds.get(dictItem.id);
            viewHolder.favoriteCheckBoxLayout.setVisibility(View.VISIBLE);
            viewHolder.favoriteCheckBox.setChecked(selected);
            viewHolder.favoriteCheckBox.jumpDrawablesToCurrentState();
            viewHolder.mainLayout.setBackgroundColor(selected ? 0x14000000 : Color.TRANSPARENT);
        }
        else {
            viewHolder.favoriteCheckBox.setChecked(false);
            viewHolder.favoriteCheckBoxLayout.setVisibility(View.GONE);
            viewHolder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Checkbox clicks and long clicks wrap this row's item and views in a new DictItemHolder
        // and leave the decision to the listener, which can pass it to toggleSelectionItem.
        viewHolder.favoriteCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteAdapter.DictItemHolder dictItemHolder = new FavoriteAdapter.DictItemHolder();
                dictItemHolder.item = dictItem;
                dictItemHolder.checkBox = viewHolder.favoriteCheckBox;
                dictItemHolder.view = viewHolder.mainLayout;
                listener.onCheckBoxClicked(dictItemHolder);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FavoriteAdapter.DictItemHolder dictItemHolder = new FavoriteAdapter.DictItemHolder();
                dictItemHolder.item = dictItem;
                dictItemHolder.checkBox = viewHolder.favoriteCheckBox;
                dictItemHolder.view = viewHolder.mainLayout;
                listener.onListItemSelect(dictItemHolder);
                return true;
            }
        });

        // Does nothing when the holder already carries textAppereance.
        viewHolder.updateTitleAppereance(context, textAppereance);
        viewHolder.itemView.setLongClickable(true);
        viewHolder.itemView.setClickable(true);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time, so it reflects earlier removals; it
                // can be RecyclerView.NO_POSITION (-1) while a change is pending.
                listener.onDictItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_favorite_dict_item_v2, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Rebinding every row with an empty set hides all checkboxes, because the selected count is
     * now 0.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * get returns false for a missing id, so an unselected item becomes selected and a selected
     * one is removed.
     */
    public void toggleSelectionItem(DictItemHolder dictItemHolder) {
        int id = dictItemHolder.item.id;
        boolean selected = !mSelectedItemsIds.get(id);
        selectView(dictItemHolder, selected);
    }

    /**
     * No notify call here, so rows pick up the new style only when they are next bound.
     */
    public void updateStyle() {
        textAppereance = Configuration.getTextAppearance(context);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView number;
        CheckBox favoriteCheckBox;
        TextView categoryTitle;
        public TextView title;
        ImageView noteIcon;
        ImageView editedIcon;
        ImageView addedIcon;
        ImageView flagIcon;
        View categoryLayout;
        View mainLayout;
        View favoriteCheckBoxLayout;
        ImageView categoryIcon;
        ImageView deleteFavoriteIcon;
        /**
         * -1 means no style has been applied yet, so the first updateTitleAppereance call always
         * applies one.
         */
        int appliedTextAppearance = -1;
        LinearLayout deleteFavoriteLayout;

        public ItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.dict_item_title);
            deleteFavoriteIcon = view.findViewById(R.id.delete_favorite);
            deleteFavoriteLayout = view.findViewById(R.id.delete_favorite_layout);
            number = view.findViewById(R.id.dict_item_n);
            mainLayout = view.findViewById(R.id.mainLayout);
            flagIcon = view.findViewById(R.id.fav_item_flag);
            noteIcon = view.findViewById(R.id.dict_item_note);
            editedIcon = view.findViewById(R.id.dict_item_edited);
            addedIcon = view.findViewById(R.id.dict_item_added);
            categoryLayout = view.findViewById(R.id.dict_item_category_layout);
            categoryIcon = view.findViewById(R.id.dict_item_category_icon);
            categoryTitle = view.findViewById(R.id.dict_item_category_title);
            favoriteCheckBox = view.findViewById(R.id.checkbox_favorite);
            favoriteCheckBoxLayout = view.findViewById(R.id.checkbox_favorite_layout);
            date = view.findViewById(R.id.dict_item_date);
        }

        /**
         * Applying a text appearance would also reset the title's color and typeface, so both are
         * read first and restored afterwards, keeping only the style's other attributes. API 23
         * and later use setTextAppearance(int); older versions need the Context overload. If
         * reading the typeface fails, the error goes to Crashlytics and the style's typeface
         * stays.
         */
        public void updateTitleAppereance(Context context, int textApply) {
            if (appliedTextAppearance != textApply) {
                Typeface typeface = null;
                try {
                    typeface = title.getTypeface();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                ColorStateList textColor = title.getTextColors();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    title.setTextAppearance(textApply);
                }
                else {
                    title.setTextAppearance(context, textApply);
                }
                title.setTextColor(textColor);
                if (typeface != null) {
                    title.setTypeface(typeface);
                }
                appliedTextAppearance = textApply;
            }
        }
    }

    /**
     * onDeleteFavorite's result decides whether the row is removed; any value above 0 counts as
     * success.
     */
    public interface Listener {
        void onDictItemClick(int position);
        long onDeleteFavorite(int itemId, boolean refresh);
        void updateResultLayout(int count);
        void onListItemSelect(DictItemHolder dictItemHolder);
        void onCheckBoxClicked(DictItemHolder dictItemHolder);
    }

    /**
     * Groups a row's item, checkbox and background view so toggleSelectionItem can update the row
     * directly. As an inner class it needs an adapter instance.
     */
    public class DictItemHolder {

        public CheckBox checkBox;
        public DictItem item;
        public View view;

    }

}
