/*
 * A switch preference whose title can wrap onto more lines instead of being cut off after one;
 * every constructor just passes its arguments to SwitchPreference.
 */
package com.bravolor.mainmodel.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

public class TwoLineCheckBoxPreference extends SwitchPreference {

    public TwoLineCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass binds first, so the title view is already filled in before single-line
        // mode is turned off; the null check skips layouts that have no android.R.id.title view.
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setSingleLine(false);
        }

    }

    public TwoLineCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TwoLineCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoLineCheckBoxPreference(Context context) {
        super(context);
    }
}
