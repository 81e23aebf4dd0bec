/*
 * A LinearLayout version of the same contract. It reports its height and reads or writes its
 * weight in a parent LinearLayout, whose layout params the weight methods cast to.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class DescriptionView extends LinearLayout implements DescriptionViewInterface {
    public DescriptionView(Context context) {
        super(context);
    }

    public DescriptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DescriptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public int getViewHeight() {
        return getHeight();
    }

    @Override public float getYWeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        return params.weight;
    }

    /**
     * Changes the share of leftover space the parent gives this view. With weights 1 and 3, this
     * view gets a quarter of it, and requestLayout applies the change.
     */
    @Override public void setYWeight(float yWeight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.weight = yWeight;
        requestLayout();
    }

}
