/*
 * RecyclerView adapter that turns a list of AlarmItem objects into reminder rows, each showing a
 * title, a description of the item's source set, the trigger time, the selected weekdays and an
 * enable switch. The list passed to the constructor is used as given, and rows are read from it by
 * position on each bind. Category and bookmark titles are looked up through a DatabaseHelper
 * created in the constructor. Switch toggles and row clicks are handed to the Listener, and
 * updateStyle changes the title text appearance used by later binds.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.helper.Alarm.AlarmItem;
import com.bravolor.mainmodel.helper.Alarm.AlarmUtils;
import com.bravolor.model.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener{
        void updateResultLayout(int count);
        void onAlarmItemStatusChanged(AlarmItem alarmItem, boolean isChecked);
        void onAlarmItemClick(int adapterPosition);
    }

    private List<AlarmItem> alarmItems;

    private Listener listener;
    /**
     * Used only while binding, to turn selected category and bookmark ids into their titles.
     */
    private DatabaseHelper databaseHelper;

    private Context context;

    public AlarmAdapter(Context context, Listener listener, List<AlarmItem> alarmItems) {
        super();
        this.context = context;
        this.listener = listener;
        this.alarmItems = alarmItems;
        textAppereance = Configuration.getTextAppearance(context);
        databaseHelper = DatabaseHelper.newInstance(context,null);
    }

    @Override
    public int getItemCount() {
        return alarmItems.size();
    }

    public class DictItemHolder {
        public CheckBox checkBox;
        public DictItem item;
        public View view;
    }

    /**
     * Style resource id applied to each row title; a holder skips reapplying it when it already
     * uses the same id.
     */
    private int textAppereance;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AlarmItem alarmItem = alarmItems.get(position);
        ((ItemViewHolder) holder).title.setText(alarmItem.title);
        ((ItemViewHolder) holder).updateTitleAppereance(context, textAppereance);
        // Stays empty when no branch below sets it, for example for a random set whose language is
        // neither 0 nor 1.
        String description = "";

        if(alarmItem.sourceSet.getRandomSet() != null){

            if(Configuration.isCategoryModeEnabled(context)) {
                // Category
                boolean hasAllSelected = false;
                List<Integer> selectedCategories = alarmItem.sourceSet.getRandomSet().categories;

                // The null check comes first so contains is never called on null; an id of 0 or an
                // empty list both mean every category is selected.
                if(selectedCategories == null || selectedCategories.contains(0) || selectedCategories.size() == 0){
                    hasAllSelected = true;
                }
                if(hasAllSelected){
                    description = " (" + context.getString(R.string.all) + ")";
                }else {
                    List<CategoryItem> categories = databaseHelper.getCategories(selectedCategories);
                    List<String> titleList = new ArrayList<>();
                    for (CategoryItem category : categories){
                        titleList.add(category.title);
                    }
                    // The small tags are markup because this text is later passed through
                    // Html.fromHtml, which renders the category list in a smaller font.
                    description = " <small>(" + TextUtils.join(", ", titleList) + ")</small>";
                }
            }else{
                //Language
                if(alarmItem.sourceSet.getRandomSet().language == 0){
                    description = " (" + context.getString(R.string.first_lang_desc) + ")";
                }else if(alarmItem.sourceSet.getRandomSet().language == 1){
                    description = " (" + context.getString(R.string.second_lang_desc) + ")";
                }
            }

            ((ItemViewHolder) holder).sourceView.setText(Html.fromHtml(context.getString(R.string.create_set_dialog_set) + ": " + context.getString(R.string.flashcard_set_random) + description));
        }else if(alarmItem.sourceSet.getFavoriteSet() != null){
            ((ItemViewHolder) holder).sourceView.setText(context.getString(R.string.create_set_dialog_set) + ": " + context.getString(R.string.flashcard_set_favorite));
        }else if(alarmItem.sourceSet.getHistorySet() != null){
            ((ItemViewHolder) holder).sourceView.setText(context.getString(R.string.create_set_dialog_set) + ": " + context.getString(R.string.flashcard_set_history));
        }else if(alarmItem.sourceSet.getBookmarkSet() != null){

            boolean hasAllBookmarkSelected = false;
            // As with categories, an id of 0 or an empty list counts as all bookmarks; otherwise
            // the ids are resolved to titles, so two selected bookmarks titled A and B give the
            // suffix (A, B).
            if(alarmItem.sourceSet.getBookmarkSet().bookmarks.contains(0) || alarmItem.sourceSet.getBookmarkSet().bookmarks.size() == 0){
                hasAllBookmarkSelected = true;
            }

            if(hasAllBookmarkSelected){
                description = " (" + context.getString(R.string.all) + ")";
            }else {

                List<Bookmark> bookmarks = databaseHelper.getBookmarks(alarmItem.sourceSet.getBookmarkSet().bookmarks);
                List<String> titleList = new ArrayList<>();
                for (Bookmark bookmark : bookmarks){
                    titleList.add(bookmark.title);
                }
                description = " (" + TextUtils.join(", ", titleList) + ")";
            }

            ((ItemViewHolder) holder).sourceView.setText(context.getString(R.string.create_set_dialog_set) + ": " + context.getString(R.string.flashcard_set_bookmark) + description);
        }else{
            ((ItemViewHolder) holder).sourceView.setText("");
        }


        // In 12-hour mode the hour and minute are joined into an H:M:00 string, parsed with
        // HH:mm:ss and reformatted as h:mm a in lower case, so 14 and 30 show as 2:30 pm in an
        // English locale. If parsing fails, the raw hour:minute text is shown, as in 24-hour mode.
        if (Configuration.is24HourFormat(context)) {
            ((ItemViewHolder) holder).timeView.setText(alarmItem.getHour() + ":" + alarmItem.getMinute());
        }else{
            try {
                String _24HourTime = alarmItem.getHour() + ":" + alarmItem.getMinute() + ":00";
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss");
                Date _24HourDt = _24HourSDF.parse(_24HourTime);

                SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a");
                ((ItemViewHolder) holder).timeView.setText(_12HourSDF.format(_24HourDt).toLowerCase());
            } catch (ParseException e) {
                ((ItemViewHolder) holder).timeView.setText(alarmItem.getHour() + ":" + alarmItem.getMinute());
            }
        }
        ((ItemViewHolder) holder).enabledSwitch.setOnCheckedChangeListener(null);
        ((ItemViewHolder) holder).enabledSwitch.setChecked(alarmItem.enabled);
        ((ItemViewHolder) holder).enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is cleared before setChecked above, so restoring a recycled row's
                // switch state never reports a change. Each bind installs a new listener tied to
                // that row's own alarmItem.
                if(listener != null){
                    listener.onAlarmItemStatusChanged(alarmItem,isChecked);
                }
            }
        });

        // Days are checked in the order 2, 3, 4, 5, 6, 7 and then 1, so the label lists them in
        // that order with 1 last, whatever the order in selectedDays. Values outside 1 to 7 are
        // ignored.
        List<String> dayList = new ArrayList<>();

        if(alarmItem.selectedDays.contains(2)){
            dayList.add(AlarmUtils.getWeekdayShortName(2,context));
        }
        if(alarmItem.selectedDays.contains(3)){
            dayList.add(AlarmUtils.getWeekdayShortName(3,context));
        }
        if(alarmItem.selectedDays.contains(4)){
            dayList.add(AlarmUtils.getWeekdayShortName(4,context));
        }
        if(alarmItem.selectedDays.contains(5)){
            dayList.add(AlarmUtils.getWeekdayShortName(5,context));
        }
        if(alarmItem.selectedDays.contains(6)){
            dayList.add(AlarmUtils.getWeekdayShortName(6,context));
        }
        if(alarmItem.selectedDays.contains(7)){
            dayList.add(AlarmUtils.getWeekdayShortName(7,context));
        }
        if(alarmItem.selectedDays.contains(1)){
            dayList.add(AlarmUtils.getWeekdayShortName(1,context));
        }

        // All seven days collapse into the every-day string, for example selectedDays of 1 to 7;
        // no selected days leaves the label empty.
        if(dayList.size() == 7){
            //Everyday
            ((ItemViewHolder) holder).daysView.setText(R.string.every_day);
        }else{
            ((ItemViewHolder) holder).daysView.setText(TextUtils.join(", ", dayList));
        }

        ((ItemViewHolder) holder).itemView.setClickable(true);
        ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time rather than capturing position, so the
                // index passed on stays current if rows moved after this bind.
                listener.onAlarmItemClick(holder.getAdapterPosition());
            }
        });
    }


    /**
     * Caches the row's views once per inflated layout and remembers which title appearance it last
     * applied.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        TextView timeView;
        TextView sourceView;
        TextView daysView;

        SwitchCompat enabledSwitch;

        /**
         * -1 marks a holder that has not had an appearance applied.
         */
        int appearanceId = -1;

        public ItemViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            timeView = (TextView) v.findViewById(R.id.time);
            sourceView = (TextView) v.findViewById(R.id.source);
            daysView = (TextView) v.findViewById(R.id.days_of_week);
            enabledSwitch = (SwitchCompat) v.findViewById(R.id.SwitchCompat);
        }

        /**
         * setTextAppearance can replace the title's typeface and text colors along with the rest
         * of the style, so both are saved first and put back afterwards. If reading the typeface
         * throws, the error is logged to Crashlytics and the typeface is not restored.
         */
        public void updateTitleAppereance(Context context,int appearanceId){
            if(this.appearanceId == appearanceId){
                return;
            }

            Typeface typeface = null;
            try {
                typeface = title.getTypeface();
            }catch (Exception e){
                Crashlytics.logException(e);
            }
            ColorStateList colorStateList = title.getTextColors();
            // API 23 and later use the overload without a context; older versions need the context
            // form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                title.setTextAppearance(appearanceId);
            }else{
                title.setTextAppearance(context,appearanceId);
            }
            title.setTextColor(colorStateList);

            if(typeface != null){
                title.setTypeface(typeface);
            }

            this.appearanceId = appearanceId;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row, since viewType is ignored.
        View v = LayoutInflater.from(context).inflate(R.layout.list_reminder_item_v2, parent, false);
        return new ItemViewHolder(v);
    }

    /**
     * Only reloads the cached style id; rows already on screen keep their old title appearance
     * until they are bound again.
     */
    public void updateStyle(){
        this.textAppereance = Configuration.getTextAppearance(context);
    }
}
