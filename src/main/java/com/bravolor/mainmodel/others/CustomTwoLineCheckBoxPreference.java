/*
 * Checkbox preference whose title can wrap onto several lines instead of being cut to one. It
 * changes only the title view after the standard binding, and its constructors pass straight
 * through to CheckBoxPreference.
 */
package com.bravolor.mainmodel.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

public class CustomTwoLineCheckBoxPreference extends CheckBoxPreference {
    public CustomTwoLineCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Runs after super so the default binding does not undo the setting; the null check covers
        // a layout without the standard title view.
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null)
            title.setSingleLine(false);
    }

    public CustomTwoLineCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomTwoLineCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTwoLineCheckBoxPreference(Context context) {
        super(context);
    }
}
