/*
 * Shows the dictionary entries of one bookmark group as numbered rows with a title, a bookmark
 * date, status icons, an optional category, a language flag, a delete button and a selection
 * checkbox. Delete asks for confirmation, then asks the shared BookmarkAdapter.Listener to delete,
 * and drops the row from the shared list only when the listener returns an id above 0. Selection
 * is held in a list of DictItems: while that list is non-empty every row shows its checkbox.
 * Checkbox taps and long presses are wrapped in a DictItemHolder and passed to the listener, which
 * can change the set through toggleSelectionItem or removeSelection.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.bravolor.model.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookmarkItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, kept by reference; a delete removes the item from it directly.
     */
    List<DictItem> dictItems;
    /**
     * Holds the selected DictItem objects; its size decides whether rows show checkboxes.
     */
    private List<DictItem> mSelectedItemsIds;
    Context context;
    BookmarkAdapter.Listener listener;
    int textAppearance;

    public BookmarkItemAdapter(Context context,BookmarkAdapter.Listener listener, List<DictItem> data) {
        this.context = context;
        this.listener = listener;
        this.dictItems = data;
        mSelectedItemsIds = new ArrayList<DictItem>();
        textAppearance = Configuration.getTextAppearance(context);
    }

    /**
     * Updates the selection list and the given row's checkbox and background together, so the
     * visible row matches the set without a rebind. The null checks let a holder carry only an
     * item.
     */
    private void selectView(DictItemHolder holder, boolean selected) {
        if ( selected ) {
            mSelectedItemsIds.add(holder.item);
            if (holder.checkBox!=null) holder.checkBox.setChecked(true);
            // onBindViewHolder uses the same tint value, so a rebound selected row looks the same.
            if (holder.view!=null) holder.view.setBackgroundColor(0x14000000);
        }
        else  {
            mSelectedItemsIds.remove(holder.item);
            if (holder.checkBox!=null) holder.checkBox.setChecked(false);
            if (holder.view!=null) holder.view.setBackgroundColor(0);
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
     * Returns the live list, not a copy, so the caller's changes to it change the selection.
     */
    public List<DictItem> getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final DictItem dictItem = dictItems.get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder)holder;

        // Each visibility is set both ways because holders are recycled and may still show the
        // previous row's state.
        itemHolder.editedIcon.setVisibility((dictItem.isEdited) ? View.VISIBLE : View.GONE);
        itemHolder.noteIcon.setVisibility((dictItem.hasNote) ?  View.VISIBLE : View.GONE);
        itemHolder.addedIcon.setVisibility((dictItem.isAdded) ?  View.VISIBLE : View.GONE);
        // Category Mode
        itemHolder.categoryLayout.setVisibility(View.GONE);
        // The category row is hidden first and shown only when category mode is on and the item
        // has a category, which also clears recycled state.
        if (Configuration.isCategoryModeEnabled(context)) {
            if (dictItem.categoryItem !=null) {
                itemHolder.categoryLayout.setVisibility(View.VISIBLE);
                itemHolder.categoryTitle.setText(dictItem.categoryItem.title);

            }
        }

        // Numbering is 1-based: position 0 shows 1.
        itemHolder.indexNumber.setText((position+1)+"");
        itemHolder.title.setText(Helper.fromHtml(dictItem.title));
        //date Format
        long timestamp = 1000L*dictItem.bookmarkDate;
        long now = System.currentTimeMillis();
        Date mInputDate = new Date(timestamp);
        Calendar input = Calendar.getInstance();
        input.setTime(mInputDate);
        Date mNowDate = new Date(now);
        Calendar current = Calendar.getInstance();
        current.setTime(mNowDate);
        String dateText;
        int y1 = input.get(Calendar.YEAR);
        int m1 = input.get(Calendar.MONTH);
        int d1 = input.get(Calendar.DAY_OF_MONTH);
        int y2 = current.get(Calendar.YEAR);
        int m2 = current.get(Calendar.MONTH);
        int d2 = current.get(Calendar.DAY_OF_MONTH);
        if (y1!=y2) {
            dateText = new SimpleDateFormat("MMMM dd, yyyy").format(input.getTime()).toLowerCase();
        }
        else {
            if (m1 == m2) {
                if (d1 == d2) {
                    dateText = new SimpleDateFormat((Configuration.is24HourFormat(context)) ? "HH:mm" : "hh:mm a").format(input.getTime()).toLowerCase();
                } else {
                    dateText = new SimpleDateFormat("dd MMMM").format(input.getTime()).toLowerCase();
                }
            }
            else {
                dateText = new SimpleDateFormat("dd MMMM").format(input.getTime()).toLowerCase();
            }
        }
        itemHolder.createdDate.setText(dateText);



        itemHolder.langIcon.setVisibility((Configuration.isTwoLanguageSupport(context)) ? View.VISIBLE : View.GONE);
        if (Configuration.isTwoLanguageSupport(context)) {
            // lang 0 selects the first flag; any other value selects the second.
            itemHolder.langIcon.setImageResource((dictItem.lang==0) ? R.drawable.language_flag_1 : R.drawable.language_flag_2);
        }

        itemHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button runs the delete. Only a returned id above 0 removes the item
                // and sends a removal plus a range change, so the rows after it rebind with
                // renumbered index text.
                Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, context, false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long id = listener.onDeleteBookmarkItem(dictItem.id,dictItem.bookmarkItemId,true);
                        if (id>0) {
                            dictItems.remove(dictItem);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, getItemCount());
                            // Lets the host refresh its own layout after the list shrinks.
                            listener.updateResultLayout();
                        }
                    }
                });
            }
        });

        // Any selection puts every row into checkbox mode. Membership is tested with a new
        // DictItem holding only this id, so the result depends on how DictItem defines equality.
        if (mSelectedItemsIds.size()>0){
            boolean selected = getSelectedIds().contains(new DictItem(dictItem.id));
            itemHolder.checkBoxLayout.setVisibility(View.VISIBLE);
            itemHolder.checkBox.setChecked(selected);
            // Skips the check animation, so rows that did not change are not animated on rebind.
            itemHolder.checkBox.jumpDrawablesToCurrentState();
            itemHolder.mainLayout.setBackgroundColor((selected) ? 0x14000000 : 0);
        }
        else {
            itemHolder.checkBox.setChecked(false);
            itemHolder.checkBoxLayout.setVisibility(View.GONE);
            itemHolder.mainLayout.setBackgroundColor(0);
        }

        // Builds a new DictItemHolder on each tap that points at this row's checkbox and layout,
        // so a call to toggleSelectionItem with it updates the visible row in place.
        itemHolder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DictItemHolder selected = new DictItemHolder();
                selected.item = dictItem;
                selected.checkBox = itemHolder.checkBox;
                selected.view = itemHolder.mainLayout;
                listener.onCheckBoxClicked(selected);
            }
        });

        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DictItemHolder selected = new DictItemHolder();
                selected.item = dictItem;
                selected.checkBox = itemHolder.checkBox;
                selected.view = itemHolder.mainLayout;
                listener.onListItemSelect(selected);
                return true;
            }
        });


        // Costs little when the style is unchanged, since the holder remembers the last value it
        // applied.
        itemHolder.updateTitleAppereance(context,textAppearance);

        itemHolder.itemView.setLongClickable(true);
        itemHolder.itemView.setClickable(true);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the adapter position at click time rather than the position seen at bind
                // time.
                listener.onDictItemClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.bookmark_child_item_v2, parent, false);
        return (new ItemViewHolder(inflatedView));
    }


    /**
     * Caches the row's views and the last applied title style; -1 makes the first style call
     * always apply.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView indexNumber,title,createdDate;
        public ImageView deleteIcon,langIcon,noteIcon,editedIcon,addedIcon;
        public CheckBox checkBox;
        public View mainLayout,checkBoxLayout;
        View categoryLayout;
        ImageView categoryIcon;
        TextView categoryTitle;
        int appearance = -1;

        public ItemViewHolder(View v) {
            super(v);
            mainLayout = v.findViewById(R.id.mainLayout);
            indexNumber = (TextView)v.findViewById(R.id.bookmark_item_n);
            title = (TextView)v.findViewById(R.id.bookmark_child_title);
            deleteIcon = (ImageView)v.findViewById(R.id.bookmark_child_delete);
            langIcon = (ImageView)v.findViewById(R.id.bookmark_item_flag);
            noteIcon = (ImageView)v.findViewById(R.id.dict_item_note);
            editedIcon = (ImageView)v.findViewById(R.id.dict_item_edited);
            addedIcon = (ImageView)v.findViewById(R.id.dict_item_added);
            categoryLayout = v.findViewById(R.id.dict_item_category_layout);
            categoryIcon = (ImageView)v.findViewById(R.id.dict_item_category_icon);
            categoryTitle = (TextView)v.findViewById(R.id.dict_item_category_title);

            checkBox = (CheckBox)v.findViewById(R.id.item_checkbox);
            checkBoxLayout = v.findViewById(R.id.item_checkbox_layout);
            createdDate = (TextView)v.findViewById(R.id.dict_item_date);
        }

        /**
         * Same save-and-restore as BookmarkAdapter's holder: the appearance resource changes the
         * title's other attributes while the current font and colors are kept.
         */
        public void updateTitleAppereance(Context context, int textAppearance) {
            if (this.appearance!=textAppearance) {
                Typeface typeface = null;
                try {
                    typeface = title.getTypeface();
                }
                catch (Exception ex){
                    Crashlytics.logException(ex);
                }
                ColorStateList colorStateList = title.getTextColors();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    title.setTextAppearance(textAppearance);
                }
                else {
                    title.setTextAppearance(context, textAppearance);
                }
                title.setTextColor(colorStateList);
                if (typeface!=null) title.setTypeface(typeface);
                this.appearance = textAppearance;
            }
        }
    }

    /**
     * Bundles an item with its row's checkbox and background view, so a selection change can
     * update the visible row directly.
     */
    public static class DictItemHolder{
        public DictItem item;
        public CheckBox checkBox;
        public View view;
    }

    /**
     * Replaces the list rather than clearing it, so a list returned earlier by getSelectedIds
     * keeps its contents. It then rebinds all rows, which hides every checkbox because the set is
     * now empty.
     */
    public void removeSelection(){
        mSelectedItemsIds = new ArrayList<DictItem>();
        notifyDataSetChanged();
    }

    /**
     * Flips the item's membership: an absent item becomes selected and a present one becomes
     * unselected. holder.item must be non-null.
     */
    public void toggleSelectionItem(DictItemHolder holder) {
        int id = holder.item.id;
        boolean selected = !getSelectedIds().contains(new DictItem(id));
        selectView(holder, selected);
    }

    /**
     * Stores the new style only; rows show it once they are rebound.
     */
    public void updateStyle() {
        textAppearance  = Configuration.getTextAppearance(context);
    }

}
