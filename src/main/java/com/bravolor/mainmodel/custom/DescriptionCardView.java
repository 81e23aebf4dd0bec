/*
 * A card view that reports its current height and its LinearLayout weight through
 * DescriptionViewInterface, so other code can resize it by changing the weight. It must sit inside
 * a LinearLayout, because the weight methods cast the layout params to LinearLayout.LayoutParams.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class DescriptionCardView extends CardView implements DescriptionViewInterface {
    public DescriptionCardView(@NonNull Context context) {
        super(context);
    }

    public DescriptionCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


    }

    public DescriptionCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    /**
     * Returns the laid-out height, which is 0 before the first layout pass.
     */
    @Override public int getViewHeight() {
        return getHeight();
    }

    @Override public float getYWeight() {
        LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)getLayoutParams();
        return params.weight;
    }

    @Override public void setYWeight(float yWeight) {
        LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)getLayoutParams();
        params.weight=yWeight;
        // Setting the weight alone does not re-measure anything. requestLayout makes the parent
        // apply the new share.
        requestLayout();
    }

}
