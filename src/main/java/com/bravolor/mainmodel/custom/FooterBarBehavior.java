/*
 * A coordinator behavior that moves a FooterBarLayout in step with any AppBarLayout sibling. Each
 * time the app bar changes, the footer's Y translation is set from the app bar's top.
 */
package com.bravolor.mainmodel.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FooterBarBehavior extends CoordinatorLayout.Behavior<FooterBarLayout> {

    private static Float ratio;

    public FooterBarBehavior() {
    }

    public FooterBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FooterBarLayout child, View dependency) {
        // Makes the coordinator call onDependentViewChanged whenever an app bar sibling moves or
        // resizes.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FooterBarLayout child, View dependency) {
        if (ratio == null) {

            try {
                float localRatio = 1.0f * dependency.getHeight() / child.getHeight();
                if (localRatio > 0)
                    ratio = localRatio;
            } catch (Exception e) {
            }
        }
        ratio=1f;
         // The app bar's top goes negative as it scrolls away, so negating it gives a downward
         // shift. For example, a top of -56 gives 56, which is multiplied by ratio and cast to
         // int.
         float translation=-dependency.getTop();
        child.setTranslationY((int) (translation * (ratio != null ? ratio : 1)));
        // Returning true tells the coordinator that the child's position changed.
        return true;
    }
}
