package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * The bottom bar of the main screen. FooterBarBehavior moves it together with the app bar.
 */
public class FooterBarLayout extends LinearLayout {
    public FooterBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
