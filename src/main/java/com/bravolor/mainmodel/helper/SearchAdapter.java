/*
 * Feeds a RecyclerView with three kinds of rows built from one shared list of DictItem: category
 * rows, history rows and word rows, with layout and holder chosen from each item's type field.
 * onBindViewHolder fills each row from its item and from Configuration settings, and sends taps,
 * long presses, favorite and bookmark actions and history deletes to the Listener the owner
 * supplies. Multi-selection lives in a SparseBooleanArray keyed by item id; while it has entries,
 * bound rows show checkboxes, and toggleSelectionItem, removeSelection and getSelectedIds let the
 * owner drive and read that state. The list is held by reference, and the adapter removes
 * confirmed history deletes from it itself.
 */
package com.bravolor.mainmodel.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.thirdparty.LBS;
import com.bravolor.model.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Assigned straight from the constructor argument, so the owner and this adapter share one
     * list; the history delete path removes entries from it and then reports the new size back
     * through the listener.
     */
    List<DictItem> dictItems;
    /**
     * Maps selected item ids to true. Deselecting deletes the key instead of storing false, so
     * size() is the number of selected items, and any non-empty state puts bound rows into
     * checkbox mode.
     */
    private SparseBooleanArray mSelectedItemsIds;
    Listener listener;

    private String searchText;

    /**
     * The item's own type field is the view type, so onCreateViewHolder and onBindViewHolder
     * branch on the same DictItem constants for a given position.
     */
    @Override
    public int getItemViewType(int position) {
        return dictItems.get(position).type;
    }

    public SearchAdapter(Context context, Listener listener, List<DictItem> dictItems) {
        this.context = context;
        this.listener = listener;
        this.dictItems = dictItems;
        this.mSelectedItemsIds = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return dictItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Category and history types get their own layouts and holders; every other type falls
        // through to the single-item layout and ItemViewHolder.
        if (viewType == DictItem.TYPE_CATEGORY) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_single_category_item_v2, parent, false);
            return new CategoryItemViewHolder(v);
        } else if (viewType == DictItem.TYPE_HISTORY) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_history_dict_item_v2, parent, false);
            return new HistoryItemViewHolder(v);
        }

        View v = LayoutInflater.from(context).inflate(R.layout.list_single_dict_item_v2, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The casts in each branch depend on type and subclass agreeing: an item reporting
        // TYPE_CATEGORY must be a CategoryItem and one reporting TYPE_HISTORY a HistoryItem, or
        // the cast throws ClassCastException.
        final DictItem item = dictItems.get(position);

        if (getItemViewType(position) == DictItem.TYPE_CATEGORY) {
            CategoryItemViewHolder itemViewHolder = (CategoryItemViewHolder) holder;
            CategoryItem categoryItem = (CategoryItem) item;

            // Count is padded with two spaces on each side so the grey span below has room around
            // the number; with itemCount 12 this is "  (12)  ", eight characters.
            String count = "  (" + categoryItem.itemCount + ")  ";
            String newOrUpdated = "";
            if (categoryItem.isNew) {
                newOrUpdated = " NEW ";
            } else if (categoryItem.isUpdated) {
                newOrUpdated = " UPDATED ";
            }

            String firstTitle = categoryItem.title;
            // fullTitle is always firstTitle, then count, then the badge text, which is what the
            // span offsets below assume.
            String fullTitle = "";
            int greaterThan = categoryItem.title.indexOf("\u203A");
            if (greaterThan > -1) {
                firstTitle = categoryItem.title.substring(greaterThan + 1).trim();
                fullTitle = firstTitle + count + newOrUpdated;
                String advancedTitle = categoryItem.title.substring(0, greaterThan).trim();
                itemViewHolder.advancedTitleView.setVisibility(View.VISIBLE);
                itemViewHolder.advancedTitleView.setText(advancedTitle);
            } else {
                fullTitle = firstTitle + count + newOrUpdated;
                itemViewHolder.advancedTitleView.setVisibility(View.GONE);
            }
            try {
                SpannableStringBuilder ssb = new SpannableStringBuilder(fullTitle);
                // Offsets are derived from string lengths. With firstTitle "Birds" (5) and count "
                // (12)  " (8), the grey, 0.8-size span covers indices 5 to 13.
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#949494")), firstTitle.length(), firstTitle.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new RelativeSizeSpan(0.8f), firstTitle.length(), firstTitle.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The badge is applied only when the item is new or updated; new wins when both
                // flags are set, because the isNew check comes first.
                if (!newOrUpdated.isEmpty()) {
                    LBS lbs;
                    if (categoryItem.isNew) {
                        // The LBS span gets the title view, the badge range and a color: red for
                        // new, the parsed hex color for updated. With " NEW " (5) after the 13
                        // characters above, fullTitle is 18 long and the range is 13 to 18.
                        lbs = new LBS(itemViewHolder.titleView, fullTitle.length() - newOrUpdated.length(), fullTitle.length(), Color.RED);
                    } else {
                        lbs = new LBS(itemViewHolder.titleView, fullTitle.length() - newOrUpdated.length(), fullTitle.length(), Color.parseColor("#ffd34d"));
                    }
                    // Bold, half-size and white cover the same badge range that the LBS object
                    // receives, since fullTitle.length() - newOrUpdated.length() equals
                    // firstTitle.length() + count.length().
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), firstTitle.length() + count.length(), fullTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new RelativeSizeSpan(0.5f), firstTitle.length() + count.length(), fullTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.WHITE), firstTitle.length() + count.length(), fullTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The LBS span is attached over the whole text, not just the badge, while the
                    // badge range is carried inside the object itself.
                    ssb.setSpan(lbs, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                itemViewHolder.titleView.setText(ssb);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                try {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(categoryItem.title + count);
                    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, categoryItem.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#949494")), categoryItem.title.length(), categoryItem.title.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new RelativeSizeSpan(0.8f), categoryItem.title.length(), categoryItem.title.length() + count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemViewHolder.titleView.setText(ssb);
                } catch (Exception e1) {
                    Crashlytics.logException(e1);
                    itemViewHolder.titleView.setText(categoryItem.title + count);
                }
            }

            // Items without their own icon get the shared default, so a recycled holder never
            // keeps a previous category's image.
            if (categoryItem.hasIcon) {
                itemViewHolder.iconView.setImageResource(CategoryItem.getIcon(categoryItem.id, true, context));
            } else {
                itemViewHolder.iconView.setImageResource(CategoryItem.defaultLargeIcon());
            }
            itemViewHolder.itemView.setClickable(true);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when this row was bound, not a value read at
                    // click time.
                    listener.onDictItemClick(position);
                }
            });
        } else if (getItemViewType(position) == DictItem.TYPE_HISTORY) {
            final HistoryItem historyItem = (HistoryItem) item;
            final HistoryItemViewHolder itemViewHolder = (HistoryItemViewHolder) holder;

            // Each indicator is set both ways, visible or GONE, so a recycled holder never keeps a
            // previous history entry's icons.
            itemViewHolder.editedIcon.setVisibility(historyItem.isEdited ? View.VISIBLE : View.GONE);
            itemViewHolder.noteIcon.setVisibility(historyItem.hasNote ? View.VISIBLE : View.GONE);
            itemViewHolder.addedIcon.setVisibility(historyItem.isAdded ? View.VISIBLE : View.GONE);

            // Reset to GONE first so the category line shows only when category mode is on and the
            // entry has a category.
            itemViewHolder.categoryLayout.setVisibility(View.GONE);
            if (Configuration.isCategoryModeEnabled(context)) {
                if (historyItem.categoryItem != null) {
                    itemViewHolder.categoryLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.categoryTitle.setText(historyItem.categoryItem.title);
                }
            }

            // Shows a one-based row number; after a delete the following rows are rebound so their
            // numbers shift down.
            itemViewHolder.numberView.setText((position + 1) + "");
            itemViewHolder.titleView.setText(Helper.fromHtml(historyItem.title));

            itemViewHolder.viewCountView.setText(historyItem.viewCount + "");

            // createdDate is multiplied by 1000 to turn seconds into the milliseconds Date
            // expects; the long literal keeps the product in long arithmetic.
            long timeStamp = historyItem.createdDate * 1000L;

            long currentTime = System.currentTimeMillis();

            Date timeStamp_d = new Date(timeStamp);
            Calendar timeStamp_calendar = Calendar.getInstance();
            timeStamp_calendar.setTime(timeStamp_d);

            Date currentTime_d = new Date(currentTime);
            Calendar currentTime_calendar = Calendar.getInstance();
            currentTime_calendar.setTime(currentTime_d);

            String dateText = null;

            int timeStamp_year = timeStamp_calendar.get(Calendar.YEAR);
            int timeStamp_month = timeStamp_calendar.get(Calendar.MONTH);
            int timeStamp_day = timeStamp_calendar.get(Calendar.DAY_OF_MONTH);

            int currentTime_year = currentTime_calendar.get(Calendar.YEAR);
            int currentTime_month = currentTime_calendar.get(Calendar.MONTH);
            int currentTime_day = currentTime_calendar.get(Calendar.DAY_OF_MONTH);

            // Calendar fields in the device's default time zone pick the format: same day shows
            // only the time, same year shows day and month name, and any other year adds the year.
            // Same-month and other-month dates within one year share the day-month pattern.
            if (timeStamp_year == currentTime_year) {
                if (timeStamp_month == currentTime_month) {
                    if (timeStamp_day == currentTime_day) {
                        // The clock pattern follows the 24-hour setting; toLowerCase also
                        // lowercases the am/pm marker and month names produced by the patterns
                        // below.
                        dateText = new SimpleDateFormat(Configuration.is24HourFormat(context) ? "HH:mm" : "hh:mm a").format(timeStamp_calendar.getTime()).toLowerCase();
                    } else {
                        dateText = new SimpleDateFormat("dd MMMM").format(timeStamp_calendar.getTime()).toLowerCase();
                    }
                } else {
                    dateText = new SimpleDateFormat("dd MMMM").format(timeStamp_calendar.getTime()).toLowerCase();
                }
            } else {
                dateText = new SimpleDateFormat("MMMM dd, yyyy").format(timeStamp_calendar.getTime()).toLowerCase();
            }

            itemViewHolder.dateView.setText(dateText);

            // The flag shows only in two-language mode; language 0 takes the first flag and any
            // other value the second.
            itemViewHolder.flagIcon.setVisibility(Configuration.isTwoLanguageSupport(context) ? View.VISIBLE : View.GONE);
            if (Configuration.isTwoLanguageSupport(context)) {
                itemViewHolder.flagIcon.setImageResource(historyItem.lang == 0 ? R.drawable.language_flag_1 : R.drawable.language_flag_2);
            }

            View.OnClickListener deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is deleted until the user confirms in the dialog; the listener then
                    // performs the delete and returns how many records it removed.
                    Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, context, false, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row is removed only when the listener reports
                            // at least one deleted record, so a failed delete leaves the list
                            // untouched.
                            if (listener.onDeleteHistoryItems(historyItem.id, true) > 0) {
                                // The position is read at confirmation time from the holder, so it
                                // reflects any earlier inserts or removals rather than the
                                // position captured at bind time.
                                int removedPosition = holder.getAdapterPosition();
                                dictItems.remove(item);
                                notifyItemRemoved(removedPosition);
                                // Rebinds every row after the removed one so their one-based
                                // numbers shift down; removing index 2 from six rows leaves five
                                // and rebinds indices 2 to 4.
                                notifyItemRangeChanged(removedPosition, getItemCount() - removedPosition);

                                // Reports the reduced count so the owner can update its result
                                // view, for example when the list becomes empty.
                                listener.updateResultLayout(getItemCount());
                            }
                        }
                    });
                }
            };
            itemViewHolder.deleteFavoriteLayout.setOnClickListener(deleteClickListener);

            // Any selected id turns on checkbox mode for every history row; the row is checked
            // only if its own id is in the array.
            if (mSelectedItemsIds.size() > 0) {
                boolean isSelected = mSelectedItemsIds.get(historyItem.id);

                itemViewHolder.checkBoxLayout.setVisibility(View.VISIBLE);
                itemViewHolder.checkBox.setChecked(isSelected);
                // jumpDrawablesToCurrentState skips the checkbox animation so a rebound row shows
                // its state at once instead of animating from the recycled holder's old state.
                itemViewHolder.checkBox.jumpDrawablesToCurrentState();
                // Selected rows get a tinted background and the rest transparent; selectView
                // applies the same two values when selection changes.
                itemViewHolder.mainLayout.setBackgroundColor(isSelected ? 0x14000000 : Color.TRANSPARENT);
            } else {
                itemViewHolder.checkBox.setChecked(false);
                itemViewHolder.checkBoxLayout.setVisibility(View.GONE);
                itemViewHolder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            itemViewHolder.itemView.setLongClickable(true);
            itemViewHolder.itemView.setClickable(true);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the category and word rows, history rows read the position at click
                    // time, which stays correct after a delete shifts rows.
                    listener.onDictItemClick(holder.getAdapterPosition());
                }
            });

        } else {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Set both ways on every bind because the holder may be recycled from another item.
            itemHolder.editedIcon.setVisibility(item.isEdited ? View.VISIBLE : View.GONE);
            itemHolder.noteIcon.setVisibility(item.hasNote ? View.VISIBLE : View.GONE);
            itemHolder.addedIcon.setVisibility(item.isAdded ? View.VISIBLE : View.GONE);

            itemHolder.categoryLayout.setVisibility(View.GONE);
            if (Configuration.isCategoryModeEnabled(context)) {
                if (item.categoryItem != null) {
                    itemHolder.categoryLayout.setVisibility(View.VISIBLE);
                    itemHolder.categoryTitle.setText(item.categoryItem.title);
                }
            }

            itemHolder.numberView.setText((position + 1) + "");
            // Titles can contain HTML markup, which is rendered as styled text.
            itemHolder.titleView.setText(Html.fromHtml(item.title));

            // Page visibility flag 5 gates the bookmark icon; when it is off the icon is hidden
            // and the bookmark state on the holder is left untouched.
            if (!Configuration.getPageVisibility(context, 5)) {
                itemHolder.bookmarkIcon.setVisibility(View.GONE);
            } else {
                // With one bookmark the icon takes its color; with several it takes the color of
                // the last entry in the list. Both cases use the same filled image.
                if (item.bookmarkList != null && item.bookmarkList.size() > 0) {
                    if (item.bookmarkList.size() == 1) {
                        itemHolder.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_grey600_36dp);
                        itemHolder.bookmarkIcon.setColorFilter(item.bookmarkList.get(0).color);
                    } else if (item.bookmarkList.size() > 1) {
                        itemHolder.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_grey600_36dp);
                        itemHolder.bookmarkIcon.setColorFilter(item.bookmarkList.get(item.bookmarkList.size() - 1).color);
                    }
                    // bookmarkCount records what this holder currently shows, so the outline image
                    // is set again only when a holder that last showed a filled bookmark is
                    // rebound to an item with none.
                    itemHolder.bookmarkCount = item.bookmarkList.size();

                    itemHolder.bookmarkIcon.setAlpha(1f);
                } else if (itemHolder.bookmarkCount != 0) {
                    itemHolder.bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_grey600_36dp_alpha30);
                    itemHolder.bookmarkIcon.clearColorFilter();
                    itemHolder.bookmarkCount = 0;
                }
            }
            // When flag 3 is off the heart is made invisible and its width set to 1, so it keeps a
            // one-pixel slot in the layout instead of its full width.
            if (!Configuration.getPageVisibility(context, 3)) {
                itemHolder.favoriteIcon.setVisibility(View.INVISIBLE);
                itemHolder.favoriteIcon.getLayoutParams().width = 1;
            } else {
                itemHolder.favoriteIcon.setImageResource(item.favorite == 1 ? R.drawable.ic_heart_grey600_36dp_red : R.drawable.ic_heart_grey600_36dp_alpha30_v2);
            }

            // Only TYPE_FROMDB rows take part in multi-selection; rows of other types always have
            // the checkbox hidden and a transparent background, even while others are selected.
            if (item.type == DictItem.TYPE_FROMDB && mSelectedItemsIds.size() > 0) {
                boolean isSelected = mSelectedItemsIds.get(item.id);

                itemHolder.checkBoxLayout.setVisibility(View.VISIBLE);
                itemHolder.checkBox.setChecked(isSelected);
                itemHolder.checkBox.jumpDrawablesToCurrentState();
                itemHolder.mainLayout.setBackgroundColor(isSelected ? 0x14000000 : Color.TRANSPARENT);
            } else {
                itemHolder.checkBox.setChecked(false);
                itemHolder.checkBoxLayout.setVisibility(View.GONE);
                itemHolder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            // Bundles the item, its checkbox and row layout into a DictItemHolder so the listener
            // can hand it to toggleSelectionItem, which updates those views directly without
            // rebinding.
            itemHolder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DictItemHolder dictItemHolder = new DictItemHolder();
                    dictItemHolder.item = item;
                    dictItemHolder.checkBox = itemHolder.checkBox;
                    dictItemHolder.view = itemHolder.mainLayout;
                    listener.onCheckBoxClicked(dictItemHolder);
                }
            });

            View.OnClickListener favoriteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isAdd is true when the item is not yet a favorite and is passed to the
                    // confirmation dialog.
                    boolean isAdd = item.favorite != 1;
                    Helper.promptConfirmationDialog(R.string.action_confirmation_dialog_message, 0, context, false, isAdd, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Flips the flag: 1 becomes 0 and 0 becomes 1; any other value v
                            // becomes |v - 1|, so 2 would become 1.
                            item.favorite = Math.abs(item.favorite - 1);

                            // The heart shrinks horizontally to zero over 150 ms, and the image is
                            // swapped only when that finishes, so the change happens while the
                            // icon is invisible.
                            ObjectAnimator scaleAnimationIn = ObjectAnimator.ofFloat(itemHolder.favoriteIcon, "scaleX", 1, 0f);
                            scaleAnimationIn.setDuration(150);
                            scaleAnimationIn.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (item.favorite == 1) {
                                        itemHolder.favoriteIcon.setImageResource(R.drawable.ic_heart_grey600_36dp_red);
                                    } else {
                                        itemHolder.favoriteIcon.setImageResource(R.drawable.ic_heart_grey600_36dp_alpha30_v2);
                                    }
                                }
                            });

                            // The grow-back runs 450 ms with a slight overshoot and settle, and
                            // the AnimatorSet starts it only after the shrink ends.
                            ObjectAnimator scaleAnimationOut = ObjectAnimator.ofFloat(itemHolder.favoriteIcon, "scaleX", 0f, 1f, 0.9f, 1f);
                            scaleAnimationOut.setDuration(450);
                            scaleAnimationOut.setInterpolator(new DecelerateInterpolator(0.5f));

                            AnimatorSet animationSet = new AnimatorSet();
                            animationSet.play(scaleAnimationIn).before(scaleAnimationOut);
                            animationSet.start();

                            // The listener is told right after the animation starts, not when it
                            // ends, using the item whose flag was already flipped above.
                            listener.onAddFavorite(item);
                        }
                    });
                }
            };

            View.OnClickListener favoriteAnimationListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Used for TYPE_ALPHA rows: tapping the heart only plays a wobble and changes
                    // nothing.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(itemHolder.favoriteIcon, "scaleX", 1, 1.3f, 0.8f, 1.1f, 0.9f, 1);
                    anim.setDuration(650);
                    anim.setInterpolator(new DecelerateInterpolator(0.5f));
                    anim.start();
                }
            };

            // TYPE_ALPHA rows get the animation-only listeners for both heart and bookmark; other
            // types get the real actions.
            itemHolder.favoriteIcon.setOnClickListener(item.type == DictItem.TYPE_ALPHA ? favoriteAnimationListener : favoriteClickListener);

            View.OnClickListener bookmarkAnimationListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(itemHolder.bookmarkIcon, "scaleX", 1, 1.3f, 0.8f, 1.1f, 0.9f, 1);
                    anim.setDuration(650);
                    anim.setInterpolator(new DecelerateInterpolator(0.5f));
                    anim.start();
                }
            };

            View.OnClickListener addBookmarkListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both references are checked before the bookmark action is sent.
                    if (listener != null && item != null)
                        listener.onAddBookmark(item);
                }
            };
            itemHolder.bookmarkIcon.setOnClickListener(item.type != DictItem.TYPE_ALPHA ? addBookmarkListener : bookmarkAnimationListener);

            // Flags show only in two-language mode, for non-alpha rows, and when the primary
            // language type is 2; language 0 and 1 pick the two flag images.
            if (Configuration.isTwoLanguageSupport(context) && item.type != DictItem.TYPE_ALPHA) {
                if (Configuration.getPrimaryLanguageType(context) == 2) {
                    itemHolder.flagIcon.setVisibility(View.VISIBLE);
                    if (item.lang == 0) {
                        itemHolder.flagIcon.setImageResource(R.drawable.ic_flag_1);
                    } else if (item.lang == 1) {
                        itemHolder.flagIcon.setImageResource(R.drawable.ic_flag_2);
                    }
                } else {
                    itemHolder.flagIcon.setVisibility(View.GONE);
                }
            } else {
                itemHolder.flagIcon.setVisibility(View.GONE);
            }

            // A long press starts or extends selection by passing the same view bundle as the
            // checkbox tap; returning true consumes the press so no normal click follows.
            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DictItemHolder dictItemHolder = new DictItemHolder();
                    dictItemHolder.item = item;
                    dictItemHolder.checkBox = itemHolder.checkBox;
                    dictItemHolder.view = itemHolder.mainLayout;
                    listener.onListItemSelect(dictItemHolder);
                    return true;
                }
            });

            itemHolder.itemView.setLongClickable(true);
            itemHolder.itemView.setClickable(true);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDictItemClick(position);
                }
            });
        }
    }

    public void removeSelections() {

    }

    /**
     * Replaces the array instead of clearing it, so a SparseBooleanArray fetched earlier through
     * getSelectedIds keeps the old selection; notifyDataSetChanged then rebinds every row without
     * checkboxes.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Flips the stored state for the bundled item's id; ids never stored read as false, so the
     * first toggle selects.
     */
    public void toggleSelectionItem(DictItemHolder itemHolder) {
        int id = itemHolder.item.id;
        selectView(itemHolder, !mSelectedItemsIds.get(id));
    }

    /**
     * Updates the array and the bundled checkbox and row background together without notifying the
     * adapter, so the visible row changes at once. Other rows pick up checkbox mode only when they
     * are next bound.
     */
    private void selectView(DictItemHolder itemHolder, boolean value) {
        int id = itemHolder.item.id;
        if (value) {
            mSelectedItemsIds.put(id, value);
            itemHolder.checkBox.setChecked(true);
            itemHolder.view.setBackgroundColor(0x14000000);
        } else {
            mSelectedItemsIds.delete(id);
            itemHolder.checkBox.setChecked(false);
            itemHolder.view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setSearchText(String text) {
        // Runs the text through Helper.clearSearchText and then collapses each run of spaces to
        // one, so "big   cat" becomes "big cat" if that helper leaves those spaces in.
        searchText = Helper.clearSearchText(text, context).replaceAll(" +", " ");
    }

    /**
     * Equals the number of selected ids, because deselection deletes keys instead of storing
     * false.
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the adapter's own array, not a copy; removeSelection swaps in a new instance, so
        // callers should fetch it again after clearing.
        return mSelectedItemsIds;
    }

    /**
     * Looks up the category row's icon, main title and secondary title once at creation so binding
     * does no view lookups.
     */
    public static class CategoryItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView advancedTitleView;

        public CategoryItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.cat_title);
            this.advancedTitleView = (TextView) itemView.findViewById(R.id.cat_advanced_title);
            this.iconView = (ImageView) itemView.findViewById(R.id.cat_icon);
        }
    }

    /**
     * Caches the history row's views; the delete layout and checkbox layout receive the row's
     * listeners in onBindViewHolder.
     */
    private static class HistoryItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView deleteFavoriteIcon;
        LinearLayout deleteFavoriteLayout;

        TextView numberView;
        View mainLayout;

        TextView viewCountView;
        TextView dateView;
        ImageView flagIcon;

        ImageView noteIcon;
        ImageView editedIcon;
        ImageView addedIcon;

        View categoryLayout;
        ImageView categoryIcon;
        TextView categoryTitle;

        CheckBox checkBox;
        View checkBoxLayout;

        ImageView viewIcon;

        public HistoryItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.dict_item_title);
            this.deleteFavoriteIcon = (ImageView) itemView.findViewById(R.id.delete_favorite);
            this.deleteFavoriteLayout = (LinearLayout) itemView.findViewById(R.id.delete_favorite_layout);
            this.numberView = (TextView) itemView.findViewById(R.id.dict_item_n);
            this.mainLayout = itemView.findViewById(R.id.mainLayout);
            this.flagIcon = (ImageView) itemView.findViewById(R.id.his_item_flag);

            this.noteIcon = (ImageView) itemView.findViewById(R.id.dict_item_note);
            this.editedIcon = (ImageView) itemView.findViewById(R.id.dict_item_edited);
            this.addedIcon = (ImageView) itemView.findViewById(R.id.dict_item_added);

            this.categoryLayout = itemView.findViewById(R.id.dict_item_category_layout);
            this.categoryIcon = (ImageView) itemView.findViewById(R.id.dict_item_category_icon);
            this.categoryTitle = (TextView) itemView.findViewById(R.id.dict_item_category_title);

            this.checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            this.checkBoxLayout = itemView.findViewById(R.id.item_checkbox_layout);

            this.viewIcon = (ImageView) itemView.findViewById(R.id.dict_item_view_icon);
            this.viewCountView = (TextView) itemView.findViewById(R.id.dict_item_view);
            this.dateView = (TextView) itemView.findViewById(R.id.dict_item_date);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Bookmark count last shown by this holder, zero for a new holder; it lives on the holder
         * because RecyclerView reuses holders across items.
         */
        int bookmarkCount;
        TextView titleView;
        ImageView bookmarkIcon;
        ImageView favoriteIcon;
        TextView numberView;
        View mainLayout;

        ImageView flagIcon;

        ImageView noteIcon;
        ImageView editedIcon;
        ImageView addedIcon;

        View checkBoxLayout;
        CheckBox checkBox;

        View categoryLayout;
        ImageView categoryIcon;
        TextView categoryTitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.mainLayout = itemView.findViewById(R.id.mainLayout);
            this.titleView = (TextView) itemView.findViewById(R.id.dict_item_title);
            this.bookmarkIcon = (ImageView) itemView.findViewById(R.id.dict_item_bookmark);
            this.favoriteIcon = (ImageView) itemView.findViewById(R.id.dict_item_favorite);
            this.numberView = (TextView) itemView.findViewById(R.id.dict_item_n);

            this.flagIcon = (ImageView) itemView.findViewById(R.id.dict_item_flag);

            this.noteIcon = (ImageView) itemView.findViewById(R.id.dict_item_note);
            this.editedIcon = (ImageView) itemView.findViewById(R.id.dict_item_edited);
            this.addedIcon = (ImageView) itemView.findViewById(R.id.dict_item_added);

            this.checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            this.checkBoxLayout = itemView.findViewById(R.id.item_checkbox_layout);

            this.categoryLayout = itemView.findViewById(R.id.dict_item_category_layout);
            this.categoryIcon = (ImageView) itemView.findViewById(R.id.dict_item_category_icon);
            this.categoryTitle = (TextView) itemView.findViewById(R.id.dict_item_category_title);
        }
    }

    /**
     * Implemented by the owner, which performs the actual data changes; the adapter only updates
     * its own list for history deletes.
     */
    public interface Listener {
        void onDictItemClick(int position);

        void onAddFavorite(DictItem item);

        void onAddBookmark(DictItem item);

        void onListItemSelect(DictItemHolder itemHolder);

        void onCheckBoxClicked(DictItemHolder itemHolder);

        /**
         * Must return the number of records deleted; the adapter removes the row only when the
         * result is greater than zero.
         */
        long onDeleteHistoryItems(int itemId, boolean updateCounter);

        void updateResultLayout(int itemCount);
    }

    /**
     * Carries one row's item together with its checkbox and main layout, so selection code can
     * change the visible row directly without finding it by position.
     */
    public class DictItemHolder {
        public View view;
        public CheckBox checkBox;
        public DictItem item;
    }
}
