/*
 * A plain preference whose title may wrap over several lines; the constructors just pass their
 * arguments to Preference.
 */
package com.bravolor.mainmodel.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class TwoLinePreference extends Preference {

    public TwoLinePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TwoLinePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLinePreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Looks up the title through holder.itemView, and if there is one, turns off single-line
        // mode after super has bound the text.
        TextView titleView = holder.itemView.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setSingleLine(false);
        }

    }
}
