/*
 * Binds a list of notes into RecyclerView rows that show the note text, the linked dictionary
 * item's title, a date string, a sequence number, status icons and an optional category and
 * language flag. Row clicks, long clicks, checkbox clicks and confirmed deletions are passed to
 * the Listener, which decides what happens. The adapter and its callers share the
 * mSelectedItemsIds list, which toggleSelectionItem and removeSelection change. Rows are matched
 * by note id, so holders built at different times still find one another. When that list is
 * non-empty, every bound row shows its checkbox column.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Holds NoteItemHolder entries whose equals and hashCode use only the id, so contains and
     * remove match a note even when its checkbox and view come from another holder.
     */
    private List<NoteItemHolder> mSelectedItemsIds;
    List<NoteItem> noteItems;
    Listener listener;

    /**
     * Style resource id from Configuration, refreshed by updateStyle; each ItemViewHolder compares
     * it with what it last applied so the style is only reapplied when it changed.
     */
    private int textAppereance;


    public NoteAdapter(Context context, Listener listener, List<NoteItem> noteItems) {
        this.context = context;
        this.listener = listener;
        this.noteItems = noteItems;
        mSelectedItemsIds = new ArrayList();
        textAppereance = Configuration.getTextAppearance(context);
    }

    /**
     * Restyles the row directly through the holder's checkbox and view, without notifying the
     * adapter. Removal matches by id, so a holder built on a later click still removes the entry
     * added earlier.
     */
    private void selectView(NoteItemHolder holder, boolean selected) {
        if (selected) {
            mSelectedItemsIds.add(holder);
            holder.checkBox.setChecked(true);
            // translucent highlight for selected rows
            holder.view.setBackgroundColor(0x14000000);
            return;
        }
        mSelectedItemsIds.remove(holder);
        holder.checkBox.setChecked(false);
        holder.view.setBackgroundColor(0);
    }

    public int getItemCount() {
        return noteItems.size();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live list, so changes made by the caller change the adapter's selection too;
     * removeSelection swaps in a new list, after which an earlier result no longer tracks it.
     */
    public List<NoteItemHolder> getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final NoteItem noteItem = noteItems.get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.dictItemEdited.setVisibility(noteItem.dictItem.isEdited ? View.VISIBLE : View.GONE);
        itemHolder.dictItemAdded.setVisibility(noteItem.dictItem.isAdded ? View.VISIBLE : View.GONE);
        // Recycled rows keep their old visibility, so the category block is hidden first and shown
        // again only when category mode is on and the item has a category.
        itemHolder.dictItemCategoryLayout.setVisibility(View.GONE);
        if (Configuration.isCategoryModeEnabled(context) && noteItem.dictItem.categoryItem != null){
            itemHolder.dictItemCategoryLayout.setVisibility(View.VISIBLE);
            itemHolder.dictItemCategoryTitle.setText(noteItem.dictItem.categoryItem.title);
        }
        // Numbering is 1-based: position 0 shows "1".
        itemHolder.noteItemNumber.setText((position + 1)+"");
        itemHolder.title.setEllipsize(TextUtils.TruncateAt.END);
        itemHolder.title.setMaxLines(2);
        String title = noteItem.getNote();
        // Newlines become spaces so the two-line, end-ellipsized title shows a continuous run of
        // text instead of breaking early.
        title = title.replace("\n", " ");
        itemHolder.title.setText(title);
        itemHolder.dictItemTitle.setEllipsize(TextUtils.TruncateAt.END);
        itemHolder.dictItemTitle.setMaxLines(2);
        itemHolder.dictItemTitle.setText(Helper.fromHtml(noteItem.dictItem.title));
        // The created date is stored in seconds as an int; casting to long before multiplying
        // avoids int overflow, e.g. 1,600,000,000 s becomes 1,600,000,000,000 ms.
        final long itemCreatedDate = ((long) noteItem.getCreatedDate()) * 1000;
        long currentTime = System.currentTimeMillis();

        Date itemDate = new Date(itemCreatedDate);
        Calendar itemCalendar = Calendar.getInstance();
        itemCalendar.setTime(itemDate);
        Date nowDate = new Date(currentTime);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(nowDate);
        String note_date = "";
        int yearA = itemCalendar.get(Calendar.YEAR);
        int monthA = itemCalendar.get(Calendar.MONTH);
        int dayA = itemCalendar.get(Calendar.DAY_OF_MONTH);
        int yearB = nowCalendar.get(Calendar.YEAR);
        int monthB = nowCalendar.get(Calendar.MONTH);
        int dayB = nowCalendar.get(Calendar.DAY_OF_MONTH);
        // Same calendar day shows the time only (24-hour "HH:mm" or "hh:mm a"). Another day in the
        // same year shows "dd MMMM". Another year shows "MMMM dd, yyyy". Every result is
        // lowercased, so a note from another day this year reads like "05 march".
        if (yearA == yearB) {
            if (monthA == monthB) {
                if (dayA == dayB) { //today
                    SimpleDateFormat dateFormat = new SimpleDateFormat(Configuration.is24HourFormat(context)?"HH:mm":"hh:mm a");
                    note_date = dateFormat.format(itemCalendar.getTime()).toLowerCase();
                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM");
                    note_date = dateFormat.format(itemCalendar.getTime()).toLowerCase();
                }
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM");
                note_date = dateFormat.format(itemCalendar.getTime()).toLowerCase();
            }
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
            note_date = dateFormat.format(itemCalendar.getTime()).toLowerCase();
        }
        itemHolder.dictItemDate.setText(note_date);
        // The flag is hidden unless two-language support is on; language 0 maps to the first flag
        // and any other value to the second.
        itemHolder.noteItemFlag.setVisibility(Configuration.isTwoLanguageSupport(context)?View.VISIBLE:View.GONE);
        if (Configuration.isTwoLanguageSupport(context))
            itemHolder.noteItemFlag.setImageResource(noteItem.getLang() == 0 ? R.drawable.language_flag_1 : R.drawable.language_flag_2);
        itemHolder.deleteNoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, context, false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed only if the listener reports the delete succeeded.
                        // The position is the one captured at bind time; the range change makes
                        // the rows after it rebind and renumber, and the listener then gets the
                        // new count.
                        if (listener.onDeleteNote(noteItem, true)) {
                            noteItems.remove(noteItem);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, getItemCount());
                            listener.updateResultLayout(getItemCount());
                        }
                    }
                });
            }
        });
        // Selection mode means at least one note is selected; every row then shows its checkbox.
        // The probe holder carries only the id because equality ignores the other fields.
        if (mSelectedItemsIds.size() > 0) {
            boolean isSelected = mSelectedItemsIds.contains(new NoteItemHolder(noteItem.getId(), null));
            itemHolder.itemCheckBoxLayout.setVisibility(View.VISIBLE);
            itemHolder.itemCheckBox.setChecked(isSelected);
            // Skips the check animation so a rebound row shows its state at once.
            itemHolder.itemCheckBox.jumpDrawablesToCurrentState();
            itemHolder.mainLayout.setBackgroundColor((isSelected ? 0x14000000 : 0));
        } else {
            itemHolder.itemCheckBox.setChecked(false);
            itemHolder.itemCheckBoxLayout.setVisibility(View.GONE);
            itemHolder.mainLayout.setBackgroundColor(0);
        }
        itemHolder.itemCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder carries this row's checkbox and layout so selectView can restyle the
                // row later without a rebind.
                NoteItemHolder noteItemHolder = new NoteItemHolder(noteItem.getId(), noteItem);
                noteItemHolder.checkBox = itemHolder.itemCheckBox;
                noteItemHolder.view = itemHolder.mainLayout;
                listener.onCheckBoxClicked(noteItemHolder);
            }
        });
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NoteItemHolder noteItemHolder = new NoteItemHolder(noteItem.getId(), noteItem);
                noteItemHolder.checkBox = itemHolder.itemCheckBox;
                noteItemHolder.view = itemHolder.mainLayout;
                listener.onListItemSelect(noteItemHolder);
                // Returning true consumes the long press so no ordinary click fires after it.
                return true;
            }
        });


        itemHolder.updateTitleAppereance(context, textAppereance);

        itemHolder.itemView.setLongClickable(true);
        itemHolder.itemView.setClickable(true);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the holder's current position at click time rather than the position
                // captured at bind time, which can be stale after removals.
                listener.onNoteItemClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * There is only one view type, so every row uses the same layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.list_note_dict_item_v2, parent, false));
    }

    public void removeSelection() {
        mSelectedItemsIds = new ArrayList();
        // A full rebind is needed because each row decides whether to show its checkbox from the
        // selection size.
        notifyDataSetChanged();
    }

    /**
     * Selects the note if its id is not yet in the selection, otherwise deselects it.
     */
    public void toggleSelectionItem(NoteItemHolder noteItemHolder) {
        selectView(noteItemHolder, !mSelectedItemsIds.contains(noteItemHolder));
    }

    /**
     * Only stores the new style; visible rows pick it up when they are next bound.
     */
    public void updateStyle() {
        textAppereance = Configuration.getTextAppearance(context);
    }

    public interface Listener {
        void onCheckBoxClicked(NoteItemHolder noteItemHolder);

        boolean onDeleteNote(NoteItem noteItem, boolean refresh);

        void onListItemSelect(NoteItemHolder noteItemHolder);

        void onNoteItemClick(int position);

        void updateResultLayout(int count);
    }

    /**
     * Link between a note and the row views that show it; identity is the id alone, so equals and
     * hashCode ignore the checkbox, view and note.
     */
    public static class NoteItemHolder {
        public CheckBox checkBox;
        public int id;
        public NoteItem noteItem;
        public View view;

        public NoteItemHolder() {
        }

        public NoteItemHolder(int noteItemId, NoteItem noteItem) {
            this.id = noteItemId;
            this.noteItem = noteItem;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || NoteItemHolder.class != obj.getClass()) {
                return false;
            }
            return this.id == ((NoteItemHolder) obj).id;
        }

        public int hashCode() {
            return this.id;
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        int appliedTextAppearance;
        public TextView title;
        View mainLayout;
        ImageView noteItemFlag,dictItemAdded,dictItemEdited,deleteNoteIcon,dictItemCategoryIcon;
        TextView dictItemTitle,dictItemDate,dictItemCategoryTitle,noteItemNumber;

        LinearLayout deleteNoteLayout;
        CheckBox itemCheckBox;
        View itemCheckBoxLayout,dictItemCategoryLayout;

        public ItemViewHolder(View view) {
            super(view);
            // -1 matches no style id, so the first updateTitleAppereance call always applies the
            // style.
            appliedTextAppearance = -1;
            title = (TextView) view.findViewById(R.id.note_item_title);
            dictItemTitle = (TextView) view.findViewById(R.id.dict_item_title);
            deleteNoteIcon = (ImageView) view.findViewById(R.id.delete_note);
            deleteNoteLayout = (LinearLayout) view.findViewById(R.id.delete_note_layout);
            noteItemNumber = (TextView) view.findViewById(R.id.note_item_n);
            mainLayout = view.findViewById(R.id.mainLayout);
            noteItemFlag = (ImageView) view.findViewById(R.id.note_item_flag);
            dictItemEdited = (ImageView) view.findViewById(R.id.dict_item_edited);
            dictItemAdded = (ImageView) view.findViewById(R.id.dict_item_added);
            dictItemCategoryLayout = view.findViewById(R.id.dict_item_category_layout);
            dictItemCategoryIcon = (ImageView) view.findViewById(R.id.dict_item_category_icon);
            dictItemCategoryTitle = (TextView) view.findViewById(R.id.dict_item_category_title);
            itemCheckBox = (CheckBox) view.findViewById(R.id.item_checkbox);
            itemCheckBoxLayout = view.findViewById(R.id.item_checkbox_layout);
            dictItemDate = (TextView) view.findViewById(R.id.dict_item_date);

        }


        /**
         * The current typeface and text colors are saved before the appearance is applied and put
         * back afterwards. The title therefore keeps its layout color and typeface while taking
         * the rest of the style. If reading the typeface throws, the error is logged and only the
         * color is restored. API 23 and later use the overload without a Context.
         */
        public void updateTitleAppereance(Context context, int textAppereance) {
            if (appliedTextAppearance != textAppereance) {
                Typeface typeface = null;
                try {
                    typeface = title.getTypeface();
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
                ColorStateList color = title.getTextColors();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    title.setTextAppearance(textAppereance);
                } else {
                    title.setTextAppearance(context, textAppereance);
                }
                title.setTextColor(color);
                if (typeface != null) {
                    title.setTypeface(typeface);
                }
                appliedTextAppearance = textAppereance;
            }
        }
    }
}
