/*
 * Shows a list of bookmark groups in a RecyclerView, each row with a tinted icon, title, item
 * count and a last-changed date, and lets the user open a group with a tap or rename it with a
 * long press. Taps and renames are handed to the Listener given at construction. The adapter
 * itself only writes the new title into the Bookmark in the list it was given and redraws that
 * row. The title style is read from Configuration at construction and on updateStyle, and each
 * holder applies it only when it differs from the style it last applied.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.fb.AnalyticHelper;
import com.bravolor.model.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied: rows read from the caller's list, and a rename writes the new
     * title into the Bookmark object inside it.
     */
    private List<Bookmark> bookmarks;
    Context context;
    Listener listener;
    /**
     * Style resource applied to row titles; it is changed only by the constructor and updateStyle.
     */
    private int textAppereance;

    public BookmarkAdapter(Context context,Listener listener,List<Bookmark> data) {
        this.context = context;
        this.listener = listener;
        bookmarks = data;
        textAppereance = Configuration.getTextAppearance(context);
    }

    /**
     * Opens an edit box filled with the current title, with the cursor at its end. The OK button
     * gets a null listener here and its real handler is attached in onShow, because getButton
     * returns the button only once the dialog is shown, and a handler set directly on the button
     * keeps the dialog open when the input is empty.
     */
    private void promptRenameDialog(final Bookmark bookmark,final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(R.string.action_bookmark_rename);

        final EditText text = new EditText(context);
        text.setText(bookmark.title);
        text.setSelection(bookmark.title.length());

        builder.setView(text,10,10,10,10);
        builder.setPositiveButton(android.R.string.ok,null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // getWindow can be null; when a window exists, the keyboard is forced up so the user can
        // type at once.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The input is trimmed, so whitespace-only text counts as empty, shows an
                        // error and leaves the dialog open.
                        String data = text.getText().toString().trim();
                        if (data.isEmpty()) {
                            text.setError(context.getResources().getString(R.string.action_empty_field_error));
                        }
                        else {
                            // An unchanged title just closes the dialog, with no listener call, no
                            // redraw and no analytics event.
                            if (!data.equals(bookmark.title)) {
                                bookmark.title = data;
                                listener.onRenameBookmark(bookmark);
                                // position is the adapter position read when the long press
                                // happened.
                                notifyItemChanged(position);
                                AnalyticHelper.logEvent(AnalyticHelper.CATEGORY.BOOKMARK,AnalyticHelper.ACTION.RENAME,context);
                            }
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    @Override
    public int getItemCount() {
        return (bookmarks.size());
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The Bookmark is captured for the long-press handler, so a rename edits this object even
        // if rows move later.
        final Bookmark bookmark = bookmarks.get(holder.getAdapterPosition());
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        itemHolder.icon.setColorFilter(bookmark.color);
        itemHolder.title.setText(bookmark.title);
        itemHolder.childCount.setText(bookmark.itemsCount+"");
        //date Format
        long timestamp = (bookmark.updateDate==0) ? 1000L*bookmark.createDate : 1000L*bookmark.updateDate;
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
        // Older entries get coarser dates. A different year shows month, day and year. The same
        // day shows only the clock time, in 12- or 24-hour form as Configuration says. Any other
        // day this year shows day and month. For example, yesterday's entry shows day and month,
        // and this morning's shows just the time. Every result is lower-cased.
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
        itemHolder.createDate.setText(dateText);
        //Update Text Appereance
        itemHolder.updateTitleAppereance(context,textAppereance);

        itemHolder.itemView.setClickable(true);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it stays correct after inserts or removals
                // made since binding.
                listener.onBookmarkItemClicked(holder.getAdapterPosition());
            }
        });
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                promptRenameDialog(bookmark, holder.getAdapterPosition());
                return true;
            }
        });


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.list_bookmark_item_v2, parent, false);
        return (new ItemViewHolder(inflatedView));
    }

    /**
     * Holds the row's views, looked up once per inflated layout, plus the last text appearance
     * applied to the title.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title,childCount,createDate;
        public ImageView icon;
        /**
         * Android resource ids are never -1, so the first updateTitleAppereance call always
         * applies the style.
         */
        int appearance = -1;

        public ItemViewHolder(View v) {
            super(v);

            title = (TextView)v.findViewById(R.id.bookmark_group_title);
            childCount = (TextView)v.findViewById(R.id.bookmark_group_child_count);
            icon = (ImageView)v.findViewById(R.id.bookmark_group_icon);
            createDate = (TextView)v.findViewById(R.id.bookmark_create_date);
        }

        /**
         * Applying a text appearance would replace the title's typeface and colors, so both are
         * saved first and restored afterwards; only the resource's other attributes take effect.
         * getTypeface is wrapped so a failure is logged to Crashlytics and the old typeface is
         * simply not restored. Before Android M, the platform call also needs a Context.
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
     * Only updates the stored style. Rows pick it up when they are next bound, so the caller must
     * trigger a rebind, such as notifyDataSetChanged, to see the change.
     */
    public void updateStyle() {
        textAppereance  = Configuration.getTextAppearance(context);
    }


    /**
     * Callbacks shared with BookmarkItemAdapter. This adapter calls only onBookmarkItemClicked and
     * onRenameBookmark; the item adapter calls the other five.
     */
    public interface Listener {
        void updateResultLayout();
        void onBookmarkItemClicked(int position);
        void onDictItemClick(int position);
        void onCheckBoxClicked(BookmarkItemAdapter.DictItemHolder dictItemHolder);
        void onListItemSelect(BookmarkItemAdapter.DictItemHolder dictItemHolder);
        /**
         * Called after the title has already been changed in memory; the boolean result is not
         * read in this adapter.
         */
        boolean onRenameBookmark(Bookmark item);
        /**
         * BookmarkItemAdapter treats a result above 0 as a successful delete and only then removes
         * the row.
         */
        long onDeleteBookmarkItem(int itemId, int bookmarkItemId, boolean isMultiItem);
    }
}
