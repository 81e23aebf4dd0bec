/*
 * Linear layout that can be moved vertically by a fraction of its own height, through a getter and
 * setter pair for a "yFraction" property.
 */
package com.bravolor.mainmodel.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class DescriptionLayout extends LinearLayout {
    private float yFraction = 0f;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public float getYFraction() {
        return this.yFraction;
    }

    /**
     * Example: with a height of 200, a fraction of 0.5 moves the view down 100 pixels and -1 moves
     * it up by its full height.
     */
    public void setYFraction(float fraction) {
        this.yFraction = fraction;

        // Before layout the height is 0, so the move is put off until the first pre-draw. Only one
        // listener is registered however many calls come in meanwhile.
        if (getHeight() == 0) {
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        preDrawListener = null;
                        // Reapplies the latest stored fraction, not the one passed when the
                        // listener was made, then lets the draw continue.
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            float translationY = getHeight() * fraction;
            setTranslationY(translationY);
        }
    }

    public DescriptionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DescriptionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DescriptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DescriptionLayout(Context context) {
        super(context);
    }
}
