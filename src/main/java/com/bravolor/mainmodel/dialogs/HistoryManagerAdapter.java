/*
 * Turns a list of history entries into RecyclerView rows, each showing its 1-based position and
 * the entry's creation time. The stored time is in seconds and is scaled to milliseconds. The
 * format is chosen by comparing the entry's year, month and day with the current ones in the
 * default calendar. An entry from today shows only the clock time, in 24-hour or 12-hour form as
 * Configuration reports. An earlier day of the same year shows day and month, and any other year
 * adds the year. Every result is lowercased.
 */
package com.bravolor.mainmodel.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.HistoryItem;
import com.bravolor.model.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<HistoryItem> items;
    Context context;

    /**
     * The list is kept as given and read on every bind; getItemCount calls size() on it, so it
     * must not be null.
     */
    public HistoryManagerAdapter(Context context, List<HistoryItem>   items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        HistoryItem history = this.items.get(position);
        ItemHolder holder = (ItemHolder) viewHolder;

        // createdDate is in seconds; multiplying by the long literal 1000L keeps the arithmetic in
        // long, so values around 1.7 billion do not overflow an int.
        long updated = history.createdDate * 1000L;
        long current = System.currentTimeMillis();
        Date date_updated = new Date(updated);
        Calendar calendar_updated = Calendar.getInstance();
        calendar_updated.setTime(date_updated);
        Date date_current = new Date(current);
        Calendar calendar_current = Calendar.getInstance();
        calendar_current.setTime(date_current);
        String date = "";

        int updated_year = calendar_updated.get(Calendar.YEAR);
        int updated_month = calendar_updated.get(Calendar.MONTH);
        int updated_day = calendar_updated.get(Calendar.DAY_OF_MONTH);

        int c_year = calendar_current.get(Calendar.YEAR);
        int c_month = calendar_current.get(Calendar.MONTH);
        int c_day = calendar_current.get(Calendar.DAY_OF_MONTH);

        // Year is tested first, then month, then day, so only an exact same-day match reaches the
        // time-only format.
        if (updated_year == c_year) {
            if (updated_month == c_month) {
                if (updated_day == c_day) {

                    SimpleDateFormat sdf;
                    if (Configuration.is24HourFormat(context))
                        sdf = new SimpleDateFormat("HH:mm");
                    else
                        sdf = new SimpleDateFormat("hh:mm a");

                    // Lowercasing turns the 12-hour marker into, for example, "pm" rather than
                    // "PM".
                    date = sdf.format(calendar_updated.getTime()).toLowerCase();
                } else {
                    // Same year and month but a different day, for example yesterday, falls back
                    // to day plus month name.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
                    date = sdf.format(calendar_updated.getTime()).toLowerCase();
                }
            } else {
                // A different month in the same year uses the same day-month pattern as the branch
                // above.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM");
                date = sdf.format(calendar_updated.getTime()).toLowerCase();
            }

        } else {

            // Any other year, earlier or later, gets month name, day and four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
            date = sdf.format(calendar_updated.getTime()).toLowerCase();
        }

        holder.title.setText(date);
        // Positions are zero-based, so the first row reads "1. ".
        holder.number.setText((position + 1) + ". ");
        holder.itemView.setClickable(true);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_history_manager_item, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Caches the two TextViews once per row view, so binding does not repeat the lookups.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {

        public TextView number;
        public TextView title;


        ItemHolder(View view) {
            super(view);
            number = view.findViewById(R.id.n);
            title = view.findViewById(R.id.text);

        }
    }

}
